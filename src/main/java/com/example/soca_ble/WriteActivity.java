/*
 * Writes a run of consecutive card numbers to a Bluetooth LE device through a bound
 * BluetoothService. writeCards builds one command packet per card and sends the whole batch. The
 * broadcast receiver counts the replies and advances a progress dialog, and it passes the last
 * reply to handleResponse. handleResponse closes the connection and shows the decoded result. A
 * disconnect in the middle of a batch resends the packets that have not been answered. writeCards
 * uses mBluetoothService directly, so the service must already be connected.
 */
package com.example.soca_ble;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.util.ContextUtils;

import com.example.soca_ble.BLE.BluetoothService;

import java.util.Arrays;

import soca_bdm.bdmtool_1.R;

public class WriteActivity extends Activity {

	private AlertDialog alertDialog;
	private EditText cardEdit;
	private TextView amountView;
	private ProgressDialog progressDialog;
	private BluetoothService mBluetoothService;
	/**
	 * Row i holds the packet for the starting number plus i.
	 */
	private byte[][] packets;
	/**
	 * count is the number of replies still awaited in the current batch, and num is the batch
	 * size.
	 */
	private int count = 0;
	private String result = "";
	private String address = "";
	// true while no batch waits for replies, so a drop before any write resends nothing
	private boolean done = true;
	/**
	 * cardtype is 1 when an amount was entered, and 0 for a single card.
	 */
	private int retryCount = 0,cardtype;
	private LockBleProtocol codec;
	private int num =0;
	private String failMessage = "";
	private String password = "", model = "", version = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui2);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			applyDisplayCompat();
		}
		cardEdit = findViewById(R.id.cardedit);
		amountView = findViewById(R.id.Amountview);
		codec = new LockBleProtocol();
		Intent intent = getIntent();
		// The device address, password, model and version from the launching intent feed every
		// packet and connection.
		address = intent.getStringExtra("位址");
		password = intent.getStringExtra("系統密碼");
		model = intent.getStringExtra("機型");
		version = intent.getStringExtra("版本");
		findViewById(R.id.write).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				writeCards();
			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_GATT_CONNECTED");
		filter.addAction("ACTION_GATT_DISCONNECTED");
		filter.addAction("ACTION_GATT_SERVICES_DISCOVERED");
		filter.addAction("ACTION_DATA_AVAILABLE");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// API 33 and later require an export flag, and NOT_EXPORTED keeps these actions to
			// broadcasts from this app.
			registerReceiver(mGattUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mGattUpdateReceiver, filter);
		}
		// The connection to the address starts once onServiceConnected runs.
		bindService(new Intent(this, BluetoothService.class), mServiceConnection, BIND_AUTO_CREATE);
	}

	/**
	 * Builds one 寫入使用者 packet per card, from the entered number on (as many as the amount, or
	 * one), and sends them as one batch; the replies drive mGattUpdateReceiver.
	 */
	private void writeCards() {
		String amount = amountView.getText().toString();
		// An empty amount means one card. An amount of "3" with a start of 1000 gives packets for
		// 1000, 1001 and 1002.
		cardtype = amount.length() == 0 ? 0 : 1;
		int total = cardtype == 1 ? Integer.parseInt(amount) : 1;
		if (cardEdit.getText().toString().length() == 0 || total < 1) {
			codec.showToast(this, getString(R.string.error));
			return;
		}
		// A non-numeric start or amount makes the parse throw NumberFormatException.
		long first = Long.parseLong(cardEdit.getText().toString());
		packets = new byte[total][];
		for (int i = 0; i < total; i++) {
			byte[] raw = new byte[codec.getCommandLength(model, version)];
			// Copies the first four bytes returned by longToBytes into the start of a buffer whose
			// size depends on model and version.
			System.arraycopy(codec.longToBytes(first + i), 0, raw, 0, 4);
			CardRecord record = new CardRecord(this, raw, model);
			record.packCardNumber();
			if (codec.isAllowedCode(model, version)) {
				record.writeFloorData(this, codec.readFloorMask(this));
			}
			record.buildFrame(LockBleProtocol.hexToBytes(model)[0]);
			// Only the first packet that buildCommand returns is kept for each card.
			packets[i] = codec.buildCommand("寫入使用者", password, record.getFramedData())[0];
		}
		// count counts down as replies arrive, while num stays fixed for the progress and resend
		// arithmetic.
		num = count = total;
		// Clearing done lets a disconnect resend, and retryCount restarts for each batch.
		done = false;
		retryCount = 0;
		failMessage = getString(R.string.Connectting_Fail);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.show();
		mBluetoothService.enableAutoSend();
		mBluetoothService.sendData(address, packets, count);
	}

	@Override
	protected void attachBaseContext(Context context) {
		Context wrappedContext = context;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			wrappedContext = ContextUtils.wrapContext(context);
		}
		super.attachBaseContext(wrappedContext);
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			mBluetoothService = ((BluetoothService.LocalBinder) service)
					.getService();
			// If Bluetooth cannot be initialised, the activity closes.
			if (!mBluetoothService.initBluetooth()) {
				finish();
				return;
			}

			mBluetoothService.connect(address);

		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothService = null;
		}
	};

	private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			switch (action) {
				case "ACTION_GATT_CONNECTED":
					break;
				case "ACTION_GATT_DISCONNECTED":
					// A disconnect before all responses arrive resends, to the same address, the
					// packets still unanswered (the last count of them). The first two disconnects
					// retry; the third closes both dialogs and shows failMessage.
					if (!done) {
						retryCount++;
						if (retryCount < 3) {
							// With num 5 and count 2, copyOfRange(packets, 3, 5) resends only the
							// last two packets.
							mBluetoothService.sendData(address, Arrays.copyOfRange(packets, num - count, num),
									count);
						} else {
							dismissAlertDialog();
							dismissProgressDialog();
							Toast.makeText(getBaseContext(), failMessage,
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case "ACTION_GATT_SERVICES_DISCOVERED":
					break;

				case "ACTION_DATA_AVAILABLE":
					// The guard ignores replies that arrive after the batch is complete.
					if (count > 0) {
						count--;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (progressDialog != null) {
									// Integer percentage: with num 4 and count 3 this gives 25.
									progressDialog.setProgress(100 * (num - count)
											/ num);
								}
							}
						});

						if (count == 0) {
							done = true;
							// Only the final reply of the batch is decoded.
							handleResponse(intent.getByteArrayExtra("recv byte"));
						}
					}
					break;
				default:
					break;
			}
		}
	};

	// mGattUpdateReceiver ends here

	private void handleResponse(byte[] response) {

		// The dialogs and the GATT connection are closed before the reply is decoded.
		dismissProgressDialog();
        dismissAlertDialog();
        mBluetoothService.closeGatt();
		String[] info = new String[1];
		info[0] = LockBleProtocol.bytesToHex(response);
		result = codec.decodeResponse(this, info);
		if (result.length() != 0) {
			Toast.makeText(getBaseContext(), result, Toast.LENGTH_SHORT).show();
			// On success the fields are cleared, and the amount is cleared only when an amount was
			// used.
			if (result.equals(getString(R.string.success))) {
				cardEdit.setText("");
				cardEdit.setHint(getString(R.string.Enter_card_8));
				if (cardtype == 1) {
					amountView.setText("");
					amountView.setHint(getString(R.string.Amount_of_card) + "(1~500)");
				}
			}
			// Clearing result stops onDestroy from showing the same message again.
			result = "";
		}
	}

	@Override
	protected void onDestroy() {
		if (!result.equals("")) {
			codec.showToast(this, result);
		}
		if (this.progressDialog != null) {
			progressDialog.dismiss();
		}
		// Matches the registration and binding done in onCreate.
		unregisterReceiver(mGattUpdateReceiver);
		unbindService(mServiceConnection);

		super.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.i("write", "onPause");
		super.onPause();
		// Dialogs are closed when the activity leaves the foreground.
		dismissProgressDialog();
		dismissAlertDialog();

	}
	// hides the keyboard when a touch lands outside the focused text field
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				View v = getCurrentFocus();
				if (isTouchOutsideView(v, event)) {
					hideKeyboard(v.getWindowToken());
				}
			}
		}

		return super.dispatchTouchEvent(event);
	}

	private boolean isTouchOutsideView(View view, MotionEvent event) {
		// Only an EditText counts. The bounds are strict, so a touch exactly on an edge is treated
		// as outside.
		if (view != null && view instanceof EditText) {
			int loc[] = new int[] { 0, 0 };
			view.getLocationOnScreen(loc);
			int left = loc[0];
			int top = loc[1];
			int bottom = top + view.getHeight();
			int right = left + view.getWidth();
			return !(event.getRawX() > left && event.getRawX() < right
					&& event.getRawY() > top && event.getRawY() < bottom);
		}
		return false;
	}

	private void hideKeyboard(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// Unlike onCreate, this re-applies the reduced font scale on every API level.
		applyDisplayCompat();

	}

	private void applyDisplayCompat() {
		ContextUtils.applyReducedFontScale(this);
	}
	
    /**
     * Setting the field to null makes repeated calls do nothing.
     */
    private void dismissProgressDialog(){
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
	}
    private void dismissAlertDialog(){
    	if(alertDialog!= null){
    		alertDialog.dismiss();
    		alertDialog = null;
    	}
    }
	
}
