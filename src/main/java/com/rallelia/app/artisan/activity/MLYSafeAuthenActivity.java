/*
 * Shows identity verification details for the artisan passed in under "artisan". On creation it
 * makes one request for that artisan_id's certificate record while showing a loading dialog the
 * user cannot cancel. On success fillContent writes the ID name and number and shows up to three
 * pass icons. There is no list, so getAdapter returns null and requestData ignores its offset.
 */
package com.rallelia.app.artisan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rallelia.app.artisan.R;
import com.rallelia.app.artisan.adapter.PPBaseAdapter;
import com.rallelia.app.artisan.bean.PPNail;
import com.rallelia.app.artisan.util.HttpConnection;

import java.util.HashMap;

public class MLYSafeAuthenActivity extends MLYBaseActivity {

    TextView mIDName;
    TextView mIDNumber;
    ImageView mPass1;
    ImageView mPass2;
    ImageView mPass3;

    private PPNail mDetail = null;
    /**
     * Raw server response, set only on success; fillContent reads its "i" entry.
     */
    private HashMap<String, Object> mAutheDetail = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_safe_authen);
        initView();
        afterViews();
    }

    private void initView() {
        mIDName = (TextView) findViewById(R.id.id_name);
        mIDNumber = (TextView) findViewById(R.id.id_number);
        mPass1 = (ImageView) findViewById(R.id.authen_i_pass);
        mPass2 = (ImageView) findViewById(R.id.authen_i_pass1);
        mPass3 = (ImageView) findViewById(R.id.authen_i_pass2);
    }

    private void afterViews() {
        final Bundle bundle = getIntent().getExtras();
        assert(bundle!=null);
        mDetail = (PPNail)bundle.getSerializable("artisan");
        // The offset is ignored; this screen makes a single request.
        requestData(0);
    }

    private void fillContent(){
        // instanceof is false for null and for non-map values, so a missing "i" section leaves the
        // labels as laid out.
        if(mAutheDetail.get("i") instanceof HashMap){
            HashMap<String, String> autheI = (HashMap<String, String>)mAutheDetail.get("i");
            if(autheI!=null){
                String id_name = autheI.get("id_name");
                String id_number = autheI.get("id_number");
                mIDName.setText(id_name);
                mIDNumber.setText(id_number);
                // An ID number shows icons 2 and 3; icon 1 also needs a name. With a number and an
                // empty name, only icons 2 and 3 are shown.
                if(!TextUtils.isEmpty(id_number)){
                    if(!TextUtils.isEmpty(id_name)){
                        mPass1.setVisibility(View.VISIBLE);
                    }
                    mPass2.setVisibility(View.VISIBLE);
                    mPass3.setVisibility(View.VISIBLE);
                }
            }
        }
    }

	@Override
	protected PPBaseAdapter getAdapter() {
		return null;
	}

    @Override
    protected void requestData(int offset) {
        // The dialog cannot be dismissed while the request runs; both callbacks close it.
        mLoadingDialog.setCancelabled(false);
        mLoadingDialog.display();
        String requestURL = HttpConnection.SERVER_URL + HttpConnection.GET_NAIL_CETIFICATE_URL;
        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("artisan_id", mDetail.artisan_id);

        HttpConnection.postData(requestURL, paramMap, this, new HttpConnection.OnConnectionListener() {
            @Override
            public void onSucceed(Object result) {
                mLoadingDialog.dismiss();
                // An empty response leaves the screen unchanged and shows no message.
                if (result != null && "" != result) {
                    mAutheDetail = (HashMap<String, Object>) result;
                    fillContent();
                }
            }

            @Override
            public void onFail(String errorMsg, int errorCode) {
                mLoadingDialog.dismiss();
                // The error text is followed by the code in parentheses.
                Toast.makeText(getMySelf(), errorMsg + "(" + errorCode + ")", Toast.LENGTH_LONG).show();
            }
        });

    }

}
