/*
 * Starts the phone dialer from a comma-separated list of numbers. One number opens the dialer
 * directly, several numbers first show a chooser dialog, and no numbers show a short toast
 * instead.
 */
package com.evvaro.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class CallPhoneDialog {
	
	private Context context;
	private String[] phone;
	public CallPhoneDialog(Context context,String phone){
		this.context=context;
		// A null or empty string leaves phone null, which initPhone treats as no contact;
		// "123,456" splits into two entries.
		if(phone!=null&&!phone.equals("")){
			this.phone=phone.split(",");
		}
	}

	public void initPhone() {
		if(phone!=null&&phone.length!=0){
			if (phone.length == 1) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + phone[0]));
				context.startActivity(intent);
			
			} else if(phone.length>1){
				// The String array is used directly as the dialog's CharSequence items, so a
				// tapped index maps back to the same number.
				final CharSequence[] items = phone;
				AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
				builder.setTitle("请选择电话");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						Intent intent = new Intent(Intent.ACTION_DIAL,
								Uri.parse("tel:" + items[item]));
						context.startActivity(intent);
					
					}
				});
				
				builder.create().show();
			}}else{Toast.makeText(context, "暂无商家联系方式", Toast.LENGTH_SHORT).show();}
	}

}
