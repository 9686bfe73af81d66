/*
 * Stand-in for the Tencent ad SDK's error, handed to onNoAD; LogoActivity reads none of it.
 */
package com.qq.e.comm.util;

public class AdError {
}
