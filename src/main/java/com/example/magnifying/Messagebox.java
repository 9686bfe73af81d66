/*
 * Dialog screen driven by extras: title, HTML message, OK and cancel labels, icon type, a result
 * value and a result code. Links in the message are re-wrapped in MyURLSpan so a tap opens them
 * only when some app can handle them. An empty OK label hides the buttons; the screen then closes
 * on any touch of the main layout or after 20 seconds. Otherwise OK returns resultvalue under
 * resultCode, or 200 when that is 0, and the cancel button closes on touch without setting a
 * result. Back closes it in every mode.
 */
package com.example.magnifying;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class Messagebox extends Activity implements View.OnTouchListener {
    /**
     * Created only in the buttonless mode, to run the 20-second auto close.
     */
    private Handler handler = null;
    /**
     * Copied from the extras and handed back by OK as the "resultvalue" extra.
     */
    private String resultvalue= "";
    /**
     * 0 stands for no code given; OK then returns 200.
     */
    private int resultCode=0;

    /**
     * Stands in for each URLSpan so the click can check for a handling app before starting it.
     */
    private class MyURLSpan extends ClickableSpan {
        private String mUrl;

        MyURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            Uri uri = Uri.parse(mUrl);
            Intent intent = new Intent();
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            android.content.pm.PackageManager packageManager = getPackageManager();
            List<android.content.pm.ResolveInfo> list =
                    packageManager.queryIntentActivities(intent,
                            0);
            // With no matching app the tap does nothing, so startActivity is never called with an
            // intent nobody can handle.
            if (list.size() > 0) {
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messagebox);
        ImageButton returnbtn = (ImageButton) findViewById(R.id.returnbtn);
        returnbtn.setOnClickListener(new View.OnClickListener() { @Override
        public void onClick(View v) {
            exitme();
        }
        });
        TextView title = (TextView) findViewById(R.id.name);
        TextView messagetxt = (TextView) findViewById(R.id.messagetxt);
        messagetxt.setMovementMethod(ScrollingMovementMethod.getInstance());
        Button okbtn = (Button) findViewById(R.id.okbtn);
        Button cancelbtn = (Button) findViewById(R.id.cancelbtn);
        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        ImageView icon = (ImageView) findViewById(R.id.icon);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            title.setText(bundle.getString("title"));
            messagetxt.setText(Html.fromHtml(bundle.getString("messagetxt")));
            // LinkMovementMethod extends ScrollingMovementMethod, so the text still scrolls while
            // links become clickable.
            messagetxt.setMovementMethod(LinkMovementMethod.getInstance());
            //auto link
            CharSequence text = messagetxt.getText();
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) messagetxt.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                // Copies the text and removes every span, including any other HTML formatting;
                // only the links are put back, at the same start and end.
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.clearSpans();
                for (URLSpan url : urls) {
                    MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                    style.setSpan(myURLSpan, sp.getSpanStart(url),
                            sp.getSpanEnd(url),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                messagetxt.setText(style);
            }
            // A missing label extra becomes the text "null" through string concatenation.
            okbtn.setText(""+bundle.getString("okbtntxt"));
            cancelbtn.setText(""+bundle.getString("cancelbtntxt"));
            // A missing "icontype" reads as 0 and shows the unknown icon.
            int icontype = bundle.getInt("icontype");
            resultvalue=bundle.getString("resultvalue");
            resultCode=bundle.getInt("resultCode");
            // 1 is warning, 2 is ok, 0 is unknown, and any other value hides the icon.
            switch(icontype) {
                case 1:
                    icon.setImageResource(R.drawable.warning);
                    break;
                case 2:
                    icon.setImageResource(R.drawable.ok);
                    break;
                case 0:
                    icon.setImageResource(R.drawable.unknown);
                    break;
                default:
                    icon.setVisibility(View.GONE);
                    break;
            }

            if (okbtn.getText().equals("")) {   //不存在按键
                RelativeLayout btnlayout = (RelativeLayout) findViewById(R.id.buttonlayout);
                btnlayout.setVisibility(View.GONE);
                mainLayout.setOnTouchListener(this);
                handler = new Handler();
                handler.postDelayed( new Runnable() {
                    public void run() {
                        // Skips a second finish when a touch or Back already closed the screen.
                        if (Messagebox.this.isFinishing()) return;
                        Messagebox.this.finish();
                        overridePendingTransition(-1,-1);
                        handler.removeCallbacks(this);
                    }
                },20000);    //20秒后关闭messagebox
            } else {
                okbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent resultnext=new Intent();
                        resultnext.putExtra("resultvalue",resultvalue);
                        // The result code reaches the activity that opened this box, which can
                        // match it there.
                        if (resultCode==0) setResult(200,resultnext);
                        else setResult(resultCode,resultnext);
                        exitme();
                    }
                });
                // Cancel closes on touch down and sets no result, so the caller sees the default
                // RESULT_CANCELED.
                cancelbtn.setOnTouchListener(this);
	        }
        }
    }

    @Override
    protected  void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Closes on the first touch down; returning false leaves the event unconsumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            exitme();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
        }
        return false;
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
