/*
 * Three-way display-mode picker made of radio buttons. On open it checks the button matching the
 * static ViewfinderView.screentype: 1, 2, or the third button for any other value. Tapping a
 * button highlights it, writes its number 1 to 3 into screentype and into the setup store, sets
 * result code 1 and closes. The close button and Back leave without changing anything.
 */
package com.example.magnifying;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;

import view.ViewfinderView;

public class Menushow extends Activity  implements View.OnClickListener{
    RadioButton btn1;
    RadioButton btn2;
    RadioButton btn3;
    /**
     * Result code returned once a mode is chosen.
     */
    final int _showmode=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menushow);
        ImageButton closebtn = (ImageButton) findViewById(R.id.closebtn);
        closebtn.setOnClickListener(new View.OnClickListener() { @Override
        public void onClick(View view) {
            exitme();
        }
        });
        btn1=(RadioButton)findViewById(R.id.button1);
        btn1.setOnClickListener(this);
        btn2 = (RadioButton)findViewById(R.id.button2);
        btn2.setOnClickListener(this);
        btn3 = (RadioButton)findViewById(R.id.button3);
        btn3.setOnClickListener(this);
        switch (ViewfinderView.screentype){
            case (1):
                setsel(btn1);
                break;
            case (2):
                setsel(btn2);
                break;
            default:
                setsel(btn3);
                break;
        }
    }
    @Override
    public void onClick(View v) {
        // Highlights the tapped button first; the switch then maps its id to the mode number.
        setsel((RadioButton)v);
        int sel=0;
        switch(v.getId()){
            case R.id.button1:
                sel=1;
                break;
            case R.id.button2:
                sel=2;
                break;
            case R.id.button3:
                sel=3;
                break;
            default:
                sel=3;
                break;
        }
        // After the switch sel is always 1 to 3, so the mode is always saved.
        if (sel>0){
            ViewfinderView.screentype=sel;
            setup.savesetupinfo(String.valueOf(sel),setup.showmode);
            Intent result=new Intent();
            // The intent carries no data; callers read the chosen mode from screentype or the
            // setup store.
            setResult(_showmode,result);
        }
        exitme();
    }

    /**
     * Clears all three buttons before marking c, so exactly one is checked and highlighted.
     */
    private void setsel(RadioButton c){
        btn1.setBackgroundResource(R.drawable.corners_black);
        btn2.setBackgroundResource(R.drawable.corners_black);
        btn3.setBackgroundResource(R.drawable.corners_black);
        btn1.setChecked(false);
        btn2.setChecked(false);
        btn3.setChecked(false);
        c.setBackgroundResource(R.drawable.back4);
        c.setChecked(true);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitme();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    private void exitme() {
        finish();
        overridePendingTransition(-1,-1);
    }
}
