/*
 * Sends a free-text inquiry to the app's server. A tap on submit disables the button, checks for
 * non-empty text and a network, then posts an ordered parameter map through httpjson to
 * inquiry_save.php under app_url. The first row of the reply decides the outcome: "Y" in its first
 * field is success, and its second field is the message shown. Success opens a message box with
 * request code _submitok, and its closing makes onActivityResult close this screen; refusal or
 * failure re-enables the button.
 */
package com.example.magnifying;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class Inquiry extends Activity {
    private EditText inputext;
    private Button submitbtn;
    /**
     * Kept in a field so the task stays referenced while the request runs.
     */
    private httpjson jsontask = null;
    /**
     * Request code for the success box, matched in onActivityResult.
     */
    final int _submitok = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inquiry);
        ImageButton returnbtn = (ImageButton) findViewById(R.id.returnbtn);
        returnbtn.setOnClickListener(new View.OnClickListener() { @Override
        public void onClick(View view) {
            exitme();
        }
        });
        inputext =(EditText) findViewById(R.id.editTextTextMultiLine);
        submitbtn=(Button) findViewById(R.id.submitbtn);
        submitbtn.setOnClickListener(new View.OnClickListener() { @Override
        public void onClick(View v) {
            // Disabled first to block a second send; re-enabled at once only when submit returns
            // false, otherwise by the reply handlers.
            v.setEnabled(false);
            if (submit()==false){ v.setEnabled(true); };
        }
        });
    }

    private boolean submit(){
        String content = inputext.getText().toString().trim();
        if (content.equals("")){
            globalClass.Messagebox(Inquiry.this, getString(R.string.MessageTitle),getString(R.string.inquirytitle), "","", 1, "", 0);
            inputext.requestFocus();
            return false;
        }
        // A negative result is treated as having no connection.
        if (globalClass.Scannetword(Inquiry.this)<0) {
            globalClass.Messagebox(Inquiry.this, getString(R.string.MessageTitle), getString(R.string.connectionErr), "", "", 1, "", 0);
            return false;
        }
        // LinkedHashMap keeps the keys in the order they are put.
        Map<String, String> param = new LinkedHashMap<String, String>();
        param.put("0-action","inquiry");
        param.put("0-DeviceSystem","android");
        param.put("0-Tag","Magnifying");
        param.put("0-Name",getString(R.string.app_name));
        param.put("0-Content",content);
        jsontask = new httpjson(getString(R.string.app_url));
        jsontask.setTaskHandler(new httpjson.HttpTaskHandler() {
            @Override
            public void taskSuccessful(ArrayList<String[]> result,String msg) {
                try {
                    // Only the first row is read; an exception from the reply, such as a row with
                    // fewer than two fields, is swallowed.
                    if (result.size() > 0) {
                        if (result.get(0)[0].equals("Y")) {
                            // Icon type 2 and request code _submitok, so closing this box also
                            // closes the inquiry screen.
                            globalClass.Messagebox(Inquiry.this, getString(R.string.MessageTitle),  result.get(0)[1], "","", 2, "", _submitok);
                        } else {
                            submitbtn.setEnabled(true);
                            globalClass.Messagebox(Inquiry.this, getString(R.string.MessageTitle), result.get(0)[1], "","", 1, "", 0);
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void taskFailed(String msg) {
                submitbtn.setEnabled(true);
                globalClass.Messagebox(Inquiry.this, getString(R.string.MessageTitle), getString(R.string.submitfail), "", "", 1, "", 0);
                return;
            }
        });
        jsontask.setparam(param);
        jsontask.execute("inquiry_save.php");



        // True means the request has started; the outcome arrives later through the handler
        // callbacks.
        return true;
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The success box was opened with request code _submitok; its closing closes this screen.
        switch (requestCode) {
            case _submitok:
                exitme();
                break;
            }

     }

    private void exitme() {
        finish();
        overridePendingTransition(-1,-1);
    }
}
