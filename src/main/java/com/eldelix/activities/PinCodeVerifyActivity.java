/*
 * PIN entry screen. It builds a ten-digit keypad plus a delete key, all sharing one
 * ActionClickListener, and four indicator circles that mirror how many digits pinCode holds. Each
 * key carries its value in its view tag, "0" to "9" or "del", so the listener can tell keys apart
 * by the clicked view. The caller decides through the Key_isShowCloseButton extra whether the user
 * may leave: without it the close button is hidden and back presses do nothing.
 */
package com.eldelix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import app.auth.MpmPreferences;
import androidx.appcompat.app.AppCompatActivity;

import com.eldelix.R;


/**
 * Pin Code 입력 Activity
 */
public class PinCodeVerifyActivity extends AppCompatActivity {

    //Data
	public String pinCode;
	/**
	 * Both are reset in onCreate; showCloseButton also decides whether a back press may cancel the
	 * screen.
	 */
	public boolean pinLocked, showCloseButton;

	//Controls
	public View[] pinCircles = null;
	public View[] pinButtons = null;
	public int failedAttempts = 0;

	public MpmPreferences preferences;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_pin_code_verify);

		preferences = MpmPreferences.getInstance(this);

		//Extract Input Data
		Intent intent = getIntent();
		// Defaults to false, so a caller that omits the extra gets a screen with no way out;
		// SplashActivity passes false explicitly.
		showCloseButton = intent.getBooleanExtra("Key_isShowCloseButton", false);

		//View Init
		ImageButton closeButton = findViewById(R.id.btn_close);
		closeButton.setVisibility(showCloseButton ? View.VISIBLE : View.GONE);
		closeButton.setOnClickListener(new FinishClickListener(this, 4));

		pinCode = "";
		pinLocked = false;

		// Holds 11 slots: indexes 0 to 9 match their digit and index 10 holds the delete key.
		pinButtons = new View[11];
		Button btn0 = findViewById(R.id.btn_pin_0);
		btn0.setTag("0");
		btn0.setOnClickListener(keyClickListener);
		Button btn1 = findViewById(R.id.btn_pin_1);
		btn1.setTag("1");
		btn1.setOnClickListener(keyClickListener);
		Button btn2 = findViewById(R.id.btn_pin_2);
		btn2.setTag("2");
		btn2.setOnClickListener(keyClickListener);
		Button btn3 = findViewById(R.id.btn_pin_3);
		btn3.setTag("3");
		btn3.setOnClickListener(keyClickListener);
		Button btn4 = findViewById(R.id.btn_pin_4);
		btn4.setTag("4");
		btn4.setOnClickListener(keyClickListener);
		Button btn5 = findViewById(R.id.btn_pin_5);
		btn5.setTag("5");
		btn5.setOnClickListener(keyClickListener);
		Button btn6 = findViewById(R.id.btn_pin_6);
		btn6.setTag("6");
		btn6.setOnClickListener(keyClickListener);
		Button btn7 = findViewById(R.id.btn_pin_7);
		btn7.setTag("7");
		btn7.setOnClickListener(keyClickListener);
		Button btn8 = findViewById(R.id.btn_pin_8);
		btn8.setTag("8");
		btn8.setOnClickListener(keyClickListener);
		Button btn9 = findViewById(R.id.btn_pin_9);
		btn9.setTag("9");
		btn9.setOnClickListener(keyClickListener);

		ImageButton btnDel = findViewById(R.id.btn_pin_delete);
		btnDel.setTag("del");
		btnDel.setOnClickListener(keyClickListener);

		pinButtons[0] = btn0;
		pinButtons[1] = btn1;
		pinButtons[2] = btn2;
		pinButtons[3] = btn3;
		pinButtons[4] = btn4;
		pinButtons[5] = btn5;
		pinButtons[6] = btn6;
		pinButtons[7] = btn7;
		pinButtons[8] = btn8;
		pinButtons[9] = btn9;
		pinButtons[10] = btnDel;

		// With four circles, the display tracks at most four digits.
		pinCircles = new View[4];
		pinCircles[0] = findViewById(R.id.view_pin_circle0);
		pinCircles[1] = findViewById(R.id.view_pin_circle1);
		pinCircles[2] = findViewById(R.id.view_pin_circle2);
		pinCircles[3] = findViewById(R.id.view_pin_circle3);

	}

	@Override
	public final void onBackPressed() {
		// When the close button is hidden, super.onBackPressed is not called, so back presses
		// leave the user on this screen. Otherwise back reports RESULT_CANCELED.
		if (showCloseButton) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Returns early if called before onCreate has built the circles. Example: pinCode "12" turns
	 * circles 0 and 1 on and circles 2 and 3 off. A pinCode longer than four leaves all four on.
	 */
	public final void updatePinCircles() {
		if (pinCircles == null) return;

		for (int i=0; i<pinCircles.length; i++) {
			if (i < pinCode.length()) {
				pinCircles[i].setBackgroundResource(R.drawable.pincode_circle_on);
			} else {
				pinCircles[i].setBackgroundResource(R.drawable.pincode_circle_off);
			}
		}
	}


	/**
	 * Field initializers run at construction, before onCreate, so this is already set when
	 * onCreate attaches it to the keys even though it is declared last.
	 */
	public final ActionClickListener keyClickListener = new ActionClickListener(this, 3);

}
