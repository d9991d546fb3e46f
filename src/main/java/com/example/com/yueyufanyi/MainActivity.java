/*
 * Translates the text typed in the source box by posting it with the selected language pair to a
 * remote endpoint, retrying after unusable replies, and writes the result into the target box.
 * Startup runs findViews, init and setListener in that order, then reads the saved count, because
 * later steps use fields that earlier ones fill. The static Setting fields carry the ad flag and
 * the running translation count. When the flag is not "0", the count and the points balance
 * together gate the translate button. Back opens an exit dialog that ends the process on confirm.
 */
package com.example.com.yueyufanyi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.HornGanmes.RET.AppConnect;
import com.HornGanmes.RET.UpdatePointsNotifier;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends SherlockActivity implements
		ActionBar.OnNavigationListener, UpdatePointsNotifier {

	private TextView mFromTextView, mToTextView;
	private EditText mFromEditText, mToEditText;
	private TextView mMsgTextView;
	private Button mTranButton;
	private String[] mFromNameStrings, mToNameStrings;
	private String[] mFromStrings, mToStrings;

	/**
	 * init overwrites this with the first entry of the fromstr array before any request is sent.
	 */
	private String mFromString = "zh";
	private String mToString = "yue";

	private ProgressDialog xh_pDialog;
	private SharedPreferences sp;
	/**
	 * Preference key under which the count of successful translations persists across launches.
	 */
	private String INT_KEY = "INT_KEY";
	/**
	 * Starts at 100 so the gate stays open until the points callback reports a real balance.
	 */
	private int mpoint = 100;
	/**
	 * Cleared only by the exit dialog's cancel button.
	 */
	private boolean exitDialogShowing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UmengUpdateAgent.update(this);
		// 自动更新

		setContentView(R.layout.activity_main);
		findViews();
		init();
		setListener();

		// Must follow init, which creates sp. It restores the count saved by earlier successful
		// translations.
		Setting.totaltranCount = sp.getInt(INT_KEY, 0);

		AppConnect.getInstance("YOUR_WAPS_APP_ID", "waps", this);
		AppConnect.getInstance(this).initPopAd(this);
		// Any value other than "0" turns on the pop ad, the points fetch, the translation gate and
		// the ad view in the exit dialog.
		Setting.isShowAdString = AppConnect.getInstance(this).getConfig(
				"AdFlag", "0");
		if (!Setting.isShowAdString.equals("0")) {
			AppConnect.getInstance(this).showPopAd(this);
			// The balance arrives later through getUpdatePoints or getUpdatePointsFailed.
			AppConnect.getInstance(this).getPoints(this);
		}

		ArrayAdapter<CharSequence> list = ArrayAdapter
				.createFromResource(getSupportActionBar().getThemedContext(),
						R.array.locations, R.layout.sherlock_spinner_item);
		list.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);

		getSupportActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_LIST);
		// Picking an entry calls onNavigationItemSelected with its index.
		getSupportActionBar().setListNavigationCallbacks(list, this);
	}

	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// The position indexes all four language arrays, so each must have at least as many
		// entries as the locations list.
		mFromString = mFromStrings[itemPosition];
		mToString = mToStrings[itemPosition];
		mFromTextView.setText(mFromNameStrings[itemPosition]);
		mToTextView.setText(mToNameStrings[itemPosition]);
		// Both boxes are cleared so text from the previous pair is not sent or shown under the new
		// one.
		mFromEditText.setText("");
		mToEditText.setText("");
		return false;
	}

	private void findViews() {
		mFromTextView = (TextView) findViewById(R.id.fromtxtid);
		mToTextView = (TextView) findViewById(R.id.totxtid);
		mFromEditText = (EditText) findViewById(R.id.fromeditid);
		mToEditText = (EditText) findViewById(R.id.toeditid);
		mMsgTextView = (TextView) findViewById(R.id.msg);
		mTranButton = (Button) findViewById(R.id.btntran);
	}

	private void init() {
		sp = getSharedPreferences("SP", MODE_PRIVATE);
		mFromNameStrings = getResources().getStringArray(R.array.fromname);
		mToNameStrings = getResources().getStringArray(R.array.toname);
		mFromStrings = getResources().getStringArray(R.array.fromstr);
		mToStrings = getResources().getStringArray(R.array.tostr);

		mFromString = mFromStrings[0];
		mToString = mToStrings[0];
		mFromTextView.setText(mFromNameStrings[0]);
		mToTextView.setText(mToNameStrings[0]);

		// Built once here and reused by every request. Dismissing it does not stop a request that
		// is already running.
		xh_pDialog = new ProgressDialog(this);
		xh_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		xh_pDialog.setTitle("提示");
		xh_pDialog.setMessage("翻译中...");
		xh_pDialog.setIcon(R.drawable.ic_launcher);
		xh_pDialog.setIndeterminate(false);// 是否是不明确的滚动
		xh_pDialog.setCancelable(true);
	}

	class Bt1DialogListener implements
			android.content.DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	}

	private void setListener() {
		// 翻译
		mTranButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 获取输入翻译的值
				String tranString = mFromEditText.getText().toString();
				if (tranString != null && !tranString.equals("")) {
					if (!Setting.isShowAdString.equals("0")) {
						// Blocks only when more than ten translations have succeeded and the
						// balance is below one. A count of 10 still passes; a count of 11 with 0
						// points opens the offers page instead of translating.
						if (Setting.totaltranCount > 10 && mpoint < 1) {
							mMsgTextView.setText("翻译次数已经达到10次以上，继续翻译需要解锁，继续点击翻译解锁。");
							Toast.makeText(MainActivity.this,
									"翻译次数已经达到10次以上，继续翻译需要解锁，继续点击翻译解锁。",
									Toast.LENGTH_LONG).show();
							AppConnect.getInstance(MainActivity.this)
									.showOffers(MainActivity.this);
							return;
						}
					}

					mMsgTextView.setText("翻译中...");
					xh_pDialog.show();
					// Starts the attempt chain at count 0.
					Translate(tranString, 0);
				} else {
					Toast.makeText(MainActivity.this, "清输入翻译文字", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * count runs from 0 to 9, so one click sends at most ten requests; a bad reply to the tenth
	 * shows the failure.
	 */
	private void Translate(final String tranString, final int count) {
			// 最多重试到第 10 次
			if (count < 10) {
				Toast.makeText(MainActivity.this, "翻译中...", Toast.LENGTH_SHORT).show();
				// Each attempt reads the currently selected pair, so changing the pair during
				// retries changes the later attempts.
				RequestParams rp = new RequestParams();
				rp.put("from", mFromString);
				rp.put("to", mToString);
				rp.put("query", tranString);
				AsyncHttpService.Post("http://fanyi.baidu.com/transapi", rp,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(String response) {
								// Set once the result is on screen, so an exception thrown
								// afterwards while saving the count neither retries nor shows an
								// error.
								int resultShown = 0;
								try {
									JSONArray jsonArray = new JSONObject(response)
											.getJSONArray("data");
									// An empty data array counts as a bad reply and leads to the
									// next attempt.
									if (jsonArray != null
											&& jsonArray.length() > 0) {
										String aftertranString = jsonArray
												.getJSONObject(0).getString(
														"dst");

										mToEditText.setText(aftertranString);
										mMsgTextView.setText("翻译完成");
										xh_pDialog.cancel();
										resultShown = 1;
										SharedPreferences.Editor editor = sp.edit();
										// The count grows only on success and is committed at
										// once, so it survives the process being killed.
										Setting.totaltranCount++;
										editor.putInt(INT_KEY,
												Setting.totaltranCount);
										editor.commit();
									} else {
										if (count < 9) {
											Translate(tranString, count + 1);
										} else {
											mMsgTextView.setText("翻译失败请重试...");
											xh_pDialog.cancel();
										}
									}
								} catch (Exception e) {
									// Parse errors, such as a reply without data, retry like an
									// empty reply. On the last attempt, count 9, they show the
									// failure instead.
									if (count < 9 && resultShown == 0) {
										Translate(tranString, count + 1);
									} else if (resultShown == 0) {
										mMsgTextView.setText("翻译失败请重试...需要联网...");
										xh_pDialog.cancel();
									}
								}
							}

							@Override
							public void onFailure(Throwable arg0) {
								// Transport failures end the chain at once without a retry, and
								// the error text also replaces the target box.
								mToEditText.setText("翻译失败请重试...网络出错...");
								mMsgTextView.setText("翻译失败请重试...网络出错...");
								xh_pDialog.cancel();
							}
						});

			}

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is always consumed. exitDialogShowing stops a second exit dialog from opening while
		// one is showing.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (!exitDialogShowing) {
				exitDialogShowing = true;
				createCancelDialog();
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void getUpdatePoints(String currencyName, int points) {
		// Feeds the balance check in the translate listener.
		mpoint = points;
	}

	@Override
	public void getUpdatePointsFailed(String arg0) {
		// A failed balance lookup reopens the gate by restoring the default of 100.
		mpoint = 100;
	}

	private void createCancelDialog() {
		AlertDialog.Builder xh_localBuilder = new AlertDialog.Builder(this);
		/**
		 * 开始展示广告
		 */
		if (!Setting.isShowAdString.equals("0")) {
			// The ad view sits above the exit question only when ads are on.
			View popAdView = AppConnect.getInstance(this).getPopAdView(this);
			xh_localBuilder.setView(popAdView);
		}

		// Not cancelable, so only the two buttons close it. Otherwise exitDialogShowing could stay
		// true and Back would never show the dialog again.
		xh_localBuilder.setMessage("确定退出吗？")
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Finishes the activity and closes the ad connection before ending
								// the whole process.
								MainActivity.this.setResult(RESULT_OK);
								MainActivity.this.finish();
								AppConnect.getInstance(MainActivity.this)
										.close();
								System.exit(0);
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Lets the next Back press open the dialog again.
						exitDialogShowing = false;
					}
				}).show();
	}
}
