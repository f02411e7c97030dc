/*
 * Stand-in for the Dangbei pay SDK's pay screen (no registry serves the SDK): not part of the app.
 * It shows the order it is given; no payer exists here, so leaving it reports the order unpaid
 * (result extra "back" 0, cancelled) with the merchant order number in "Out_trade_no".
 */
package com.dalsaria.dangbeipaysdknew;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class DalsaRiaPayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        TextView text = new TextView(this);
        text.setText(in.getStringExtra("Pname") + "  " + in.getStringExtra("Pprice") + "\n" + in.getStringExtra("order"));
        setContentView(text);
        setResult(RESULT_OK, new Intent().putExtra("back", 0).putExtra("Out_trade_no", in.getStringExtra("order")));
    }
}
