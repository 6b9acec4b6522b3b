/*
 * Reads a fixed asset file as one UTF-8 string, checks whether the device has a connected network,
 * and shows a one-button warning dialog on the UI thread. readConfig opens the asset through the
 * context and passes the stream to readStream. Any failure there shows a warning dialog and
 * returns null, so callers must handle null. The singleton keeps the last dialog built by
 * showAlert so that the button listener can dismiss it.
 */
package pay.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PayConfigHelper {
	/**
	 * Created lazily on the first getInstance call; its only state is the dialog field.
	 */
	private static PayConfigHelper instance = null;
	private PayConfigHelper(){}
	
	/**
	 * Replaced on each showAlert call; the OK listener dismisses whatever this field holds when
	 * the button is clicked.
	 */
	private AlertDialog dialog;
	
	public static PayConfigHelper getInstance() {
		if (instance == null) {
			instance = new PayConfigHelper();
		}
		return instance;
	}
	
	public String readConfig(Context context){
		String res = null;
		try {
			AssetManager asset=context.getAssets();
			InputStream is=asset.open("230_06_pay_config");
			res = readStream(is);
		} catch (Exception e) {
			// showAlert casts the context to Activity, so a non-Activity context makes that cast
			// throw out of this catch block instead of showing the warning.
			showAlert(context,"请检查230_06_pay_config文件是否存在");
			res = null;
		}
		return res;
	}
	
	
	/*
	 * 读取文件
	 */
	private String readStream(InputStream is) throws Exception {
		InputStreamReader inputStreamReader=new InputStreamReader(is,"UTF-8");
		BufferedReader reader=new BufferedReader(inputStreamReader);
		StringBuffer sb=new StringBuffer("");
		String line;
		// readLine strips line terminators and nothing is added back, so a file with lines "a" and
		// "b" yields "ab".
		while((line=reader.readLine())!=null){
			sb.append(line);
		}
		return sb.toString();
	}
	
	
	/**
	 * Returns true only when an active network exists and reports connected; a missing service or
	 * any exception gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null && ni.isConnected()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}
	
	public void showAlert(final Context context,final String message){
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder=new AlertDialog.Builder(context);
				builder.setTitle("警告");
				builder.setMessage(message);
				builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PayConfigHelper.this.dialog.dismiss();
					}
				});
				PayConfigHelper.this.dialog=builder.create();
				PayConfigHelper.this.dialog.show();
			}
		});
	}

}
