/*
 * Lets the user pick one of four options, held in the static ViewfinderView.backuptype field and
 * saved through setup. When the screen opens, the radio button that matches the current value is
 * highlighted. A value of 2, 3 or 4 picks that button, and any other value picks the first.
 * Tapping a button saves its number, 1 to 4, in both places, returns result code 2 and closes the
 * screen at once. The close button and the back key leave without setting a result.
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

public class Backupset extends Activity implements  RadioButton.OnClickListener {

	final int _showmode=1;
	/**
	 * Result code sent back once a choice has been saved.
	 */
	final int _backup=2;
	RadioButton btn1;
	RadioButton btn2;
	RadioButton btn3;
	RadioButton btn4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backupset);
		
		ImageButton Btnclose=(ImageButton)findViewById(R.id.closebtn);
		Btnclose.setOnClickListener(new  ImageButton.OnClickListener() {               			
            @Override
			public void onClick(View view)
    		{   
            	Backupset.this.exitme();
    		}   
          }); 
		btn1=(RadioButton)findViewById(R.id.button1);
		btn2=(RadioButton)findViewById(R.id.button2);
		btn3=(RadioButton)findViewById(R.id.button3);
		btn4=(RadioButton)findViewById(R.id.button4);	
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		// A stored value outside 2 to 4, including 0, falls back to the first button.
		switch( ViewfinderView.backuptype){
		case 2:
			setsel(btn2);
			break;
		case 3:
			setsel(btn3);
			break;
		case 4:
			setsel(btn4);
			break;
		default:
			setsel(btn1);
			break;
		}		
	}
	
	@Override
	public void onClick(View view) {
		// The cast holds because only the four radio buttons are given this listener.
		setsel((RadioButton) view);
		int backuptype=0;
		switch (view.getId()) {
		case R.id.button2:
			backuptype=2;
			break;    	
		case R.id.button3:
			backuptype=3;
			break;       
		case R.id.button4:
			backuptype=4;
			break;       	
		default:
			backuptype=1;
			break;
		}
		if (backuptype>0){
			// The static field is updated first so the viewfinder reads the new choice right away;
			// setup stores it under its backuptype key.
			ViewfinderView.backuptype=backuptype;
			setup.savesetupinfo(String.valueOf(backuptype), setup.backuptype);
			setResult(_backup,new Intent());
		}
		exitme();
	}
	private void setsel(RadioButton button)
	{
		 // All four are reset before one is set, so exactly one button ends up checked with the
		 // back4 background, without relying on a RadioGroup.
		 btn1.setBackgroundResource(R.drawable.corners_black);
		 btn2.setBackgroundResource(R.drawable.corners_black);
		 btn3.setBackgroundResource(R.drawable.corners_black);
		 btn4.setBackgroundResource(R.drawable.corners_black);
		 btn1.setChecked(false);
		 btn2.setChecked(false);
		 btn3.setChecked(false);
		 btn4.setChecked(false);
		 button.setBackgroundResource(R.drawable.back4);
		 button.setChecked(true);
	}	
	public boolean onKeyDown(int iKeyCode,KeyEvent event)
	{
		switch(iKeyCode) {		
		   case KeyEvent.KEYCODE_BACK:
		      exitme();
		      return true; 
		   default:
		      return super.onKeyDown(iKeyCode, event);    
		}
	}
	private void exitme()
	{
			this.finish();	
			this.overridePendingTransition(-1,-1);
	}
	
}
