/*
 * Sends the user's typed feedback to the server, together with their access token and phone
 * number, but only if the text is not blank. On success the input box is cleared and the server's
 * message is shown as a toast; on failure nothing visible happens.
 */
package com.evvaro.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evbelio.main.R;
import com.evvaro.data.RequestVo;
import com.evvaro.parser.StringParser;
import com.evvaro.utils.UserInfo;

import java.util.HashMap;
import java.util.Map;

/***
 * 个人中心-意见建议页面
 * 
 */
public class UserSuggestionsActivity extends BaseActivity {

	private EditText suggestionET;
	private Button sendbtn;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_suggestion_btn:
			// Whitespace-only input counts as empty and shows a prompt instead of sending a
			// request; the trimmed text is what gets sent.
			if (!"".equals(suggestionET.getText().toString().trim())) {
				// 向服务器提交意见
				RequestVo requestVo = new RequestVo();
				requestVo.context = context;
				requestVo.requestUrl = "http://203.0.113.10:80/SurpriseShake2.0.0/interaction";
				requestVo.jsonParser = new StringParser();

				Map<String, String> params = new HashMap<String, String>();
				String actionName = "sendAdvice";
				// 设置请求的参数
				params.put("accessToken", UserInfo.getAccessToken(context));
				params.put("telephone", UserInfo.getTelephone(context));
				params.put("actionName", actionName);
				params.put("content", suggestionET.getText().toString().trim());
				requestVo.requestDataMap = params;

				getDataFromServer(requestVo, new DataCallback<String>() {

					@Override
					public void processData(String paramObject, String errorMsg) {
						// The errorMsg argument carries the server's message, and it is shown as
						// the toast on success too.
						suggestionET.setText("");
						Toast.makeText(UserSuggestionsActivity.this, errorMsg,
								Toast.LENGTH_SHORT).show();
					}

					// Failures are silent, and the text stays in the box so the user can send it
					// again.
					@Override
					public void error(String errorCode, String errorMsg,
							String errorData) {

					}
				});
			}else {
				Toast.makeText(this, "请写下您的宝贵意见，我们将尽快解决，谢谢！", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected String setTitleBar() {
		return "意见反馈";
	}

	@Override
	protected void findViewById() {
		this.suggestionET = (EditText) this
				.findViewById(R.id.settings_suggestion_edittext);
		this.sendbtn = (Button) this.findViewById(R.id.settings_suggestion_btn);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_user_suggestions);
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {
		this.sendbtn.setOnClickListener(this);
	}
}
