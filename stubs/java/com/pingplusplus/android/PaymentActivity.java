// Stand-in for the Ping++ payment SDK, which no registry here serves: a billing stand-in that
// never pays. Started for a result with the charge JSON in the CHARGE extra, it answers at once,
// as the real screen does when the user backs out.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent result = new Intent();
		result.putExtra("pay_result", "cancel");
		result.putExtra("error_msg", "not paid: this build has no billing");
		result.putExtra("extra_msg", "");
		setResult(RESULT_OK, result);
		finish();
	}
}
