/*
 * Shows a four-circle PIN pad in registration or change mode, chosen by a ViewMode extra. All ten
 * digit buttons and the delete button share one click listener and are told apart by their tags.
 * enteredPin, confirmPin, isConfirming and step hold the entry state, and updatePinCircles and
 * updateTitle redraw the circles and the title from it. Only change mode shows a close button and
 * makes back return RESULT_CANCELED.
 */
package com.eldelix.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import app.auth.MpmPreferences;

import com.eldelix.R;

public class PinCodeInputActivity extends androidx.appcompat.app.AppCompatActivity {

  public static enum ViewMode {
    Registration,
    Change;
  }

  public MpmPreferences prefs;

  /**
   * Lights the first enteredPin.length() circles and dims the rest, e.g. two digits light circles
   * 0 and 1; with more than four digits all four are lit, and nothing happens before onCreate
   * builds the array.
   */
  public final void updatePinCircles() {
    if (pinCircles != null) {
      for (int i = 0; i < pinCircles.length; i++) {
        if (i < enteredPin.length()) {
          pinCircles[i].setBackgroundResource(R.drawable.pincode_circle_on);
        } else {
          pinCircles[i].setBackgroundResource(R.drawable.pincode_circle_off);
        }
      }
    }
  }

  /**
   * Step 1 shows the first title for the mode, any other step value the second.
   */
  public final void updateTitle() {
    TextView textTitle = findViewById(R.id.tv_title);
    textTitle.setText(
        step == 1
            ? (viewMode == ViewMode.Registration ? R.string.pin_reg_title1 : R.string.pin_change_title1)
            : (viewMode == ViewMode.Registration ? R.string.pin_reg_title2 : R.string.pin_change_title2));
  }

  /**
   * Built at construction with this activity; one instance serves all eleven keypad buttons.
   */
  public final ActionClickListener pinButtonListener = new ActionClickListener(this, 2);

  public View[] pinCircles = null;
  public PinCodeInputActivity.ViewMode viewMode = PinCodeInputActivity.ViewMode.Registration;
  public int step = 1;
  public String enteredPin;
  public String confirmPin;
  public boolean isConfirming;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pin_code_verify);
    prefs = MpmPreferences.getInstance(this);
    // A missing extra or one that is not a ViewMode keeps the Registration default.
    if (getIntent().hasExtra("Key_ViewMode")
        && getIntent().getSerializableExtra("Key_ViewMode") instanceof PinCodeInputActivity.ViewMode) {
      viewMode = (PinCodeInputActivity.ViewMode) getIntent().getSerializableExtra("Key_ViewMode");
    }

    ImageButton btnClose = findViewById(R.id.btn_close);
    // Registration hides the close button, so only change mode can be closed here.
    btnClose.setVisibility(viewMode == PinCodeInputActivity.ViewMode.Change ? View.VISIBLE : View.GONE);
    btnClose.setOnClickListener(new FinishClickListener(this, 3));

    // Entry state restarts empty on every create and is not restored after recreation.
    enteredPin = "";
    confirmPin = "";
    isConfirming = false;

    Button num0 = findViewById(R.id.btn_pin_0);
    // The tag carries each key's value: a digit string, or del for the delete button.
    num0.setTag("0");
    num0.setOnClickListener(pinButtonListener);

    Button num1 = findViewById(R.id.btn_pin_1);
    num1.setTag("1");
    num1.setOnClickListener(pinButtonListener);

    Button num2 = findViewById(R.id.btn_pin_2);
    num2.setTag("2");
    num2.setOnClickListener(pinButtonListener);

    Button num3 = findViewById(R.id.btn_pin_3);
    num3.setTag("3");
    num3.setOnClickListener(pinButtonListener);

    Button num4 = findViewById(R.id.btn_pin_4);
    num4.setTag("4");
    num4.setOnClickListener(pinButtonListener);

    Button num5 = findViewById(R.id.btn_pin_5);
    num5.setTag("5");
    num5.setOnClickListener(pinButtonListener);

    Button num6 = findViewById(R.id.btn_pin_6);
    num6.setTag("6");
    num6.setOnClickListener(pinButtonListener);

    Button num7 = findViewById(R.id.btn_pin_7);
    num7.setTag("7");
    num7.setOnClickListener(pinButtonListener);

    Button num8 = findViewById(R.id.btn_pin_8);
    num8.setTag("8");
    num8.setOnClickListener(pinButtonListener);

    Button num9 = findViewById(R.id.btn_pin_9);
    num9.setTag("9");
    num9.setOnClickListener(pinButtonListener);

    ImageButton delete = findViewById(R.id.btn_pin_delete);
    delete.setTag("del");
    delete.setOnClickListener(pinButtonListener);

    // Exactly four circles, which caps what updatePinCircles can show.
    pinCircles = new View[4];
    pinCircles[0] = findViewById(R.id.view_pin_circle0);
    pinCircles[1] = findViewById(R.id.view_pin_circle1);
    pinCircles[2] = findViewById(R.id.view_pin_circle2);
    pinCircles[3] = findViewById(R.id.view_pin_circle3);

    // Runs after viewMode is read so the step-1 title matches the mode.
    updateTitle();
  }

  @Override
  public final void onBackPressed() {
    // Change mode reports RESULT_CANCELED to its caller; registration falls through to the default
    // back behaviour.
    if (viewMode == PinCodeInputActivity.ViewMode.Change) {
      setResult(RESULT_CANCELED);
      finish();
    } else super.onBackPressed();
  }
}
