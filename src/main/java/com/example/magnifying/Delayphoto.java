/*
 * Lets the user pick a photo delay from eight spinner entries, 2 to 16 seconds in steps of 2. The
 * stored preference is the spinner index, read and written through setup. Confirming saves the
 * index and returns the delay in seconds as the string extra "resultvalue" with result code 6. The
 * close button and Back leave without setting a result.
 */
package com.example.magnifying;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

public class Delayphoto extends Activity {
    /**
     * Result code handed back to the caller on confirm.
     */
    final int _delayphoto=6;
    private RelativeLayout setuplayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delayphoto);

        ImageButton closebtn = (ImageButton) findViewById(R.id.closebtn);
        closebtn.setOnClickListener(new View.OnClickListener() { @Override
        public void onClick(View view) {
            exitme();
        }
        });

        Spinner delay=(Spinner) findViewById(R.id.delaytext);
        String[] delayitem={"2秒后拍照",
                "4秒后拍照",
                "6秒后拍照",
                "8秒后拍照",
                "10秒后拍照",
                "12秒后拍照",
                "14秒后拍照",
                "16秒后拍照"};
        ArrayAdapter<String> delayadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, delayitem);
        delayadapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        delay.setAdapter(delayadapter);
        // The setting holds the spinner index as text; an empty value means it was never saved,
        // and indexes outside 0 to 7 are ignored, so the spinner stays on its first entry.
        String sdelay = setup.getsetupinfo(setup.delayphoto);
        if(!sdelay.isEmpty()) {
            int idelay = Integer.parseInt(sdelay);
            if ((idelay >=0) && (idelay<8)){
                delay.setSelection(idelay);
            }
        }

        setuplayout=(RelativeLayout) findViewById(R.id.setuplayout);
        setuplayout.setVisibility(View.VISIBLE);
        Button button3 = (Button) findViewById(R.id.button3);
        button3.setOnClickListener(new View.OnClickListener() { @Override
        public void onClick(View view) {
            setup.savesetupinfo(String.valueOf(delay.getSelectedItemPosition()), setup.delayphoto);
            Intent resultnext=new Intent();
            // Converts the index to seconds: index 2 gives (2+1)*2 = 6, index 7 gives 16.
            resultnext.putExtra("resultvalue",String.valueOf((delay.getSelectedItemPosition()+1)*2));
            setResult(_delayphoto,resultnext);
            exitme();
        }
        });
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
