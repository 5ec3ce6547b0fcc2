/*
 * Lists the user's blocked contacts from the application-wide black list and opens a contact's
 * detail page when a row is tapped. The list is built once, in onCreate. Back navigation starts
 * MainActivity instead of finishing this screen.
 */
package com.brinelia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinelia.JZSApplication;
import com.brinelia.R;
import com.brinelia.adapter.BlacklistAdapater;
import com.brinelia.bean.JZSContact;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 黑名单列表页面
 * 
 */
public class BlacklistActivity extends Activity {
	private ListView listView;
	private TextView tv_empty;
	private BlacklistAdapater adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_black_list);
		listView = (ListView) findViewById(R.id.list);
		tv_empty = (TextView) findViewById(R.id.tv_empty);


		List<JZSContact> contacts = new ArrayList<JZSContact>();


		try{
			// 获取设置contactlist
			JZSApplication.getInstance().setBlackList(null);
			Map<String, JZSContact> blackList = JZSApplication.getInstance().getBlackList();
			if(blackList!= null){
				for(String key: blackList.keySet()){
					JZSContact c = blackList.get(key);
					contacts.add(c);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		

		// With no contacts, no adapter or click listener is set and the empty-state text stays
		// visible.
		if(contacts.size() > 0){
            adapter = new BlacklistAdapater(this, 1, contacts);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes the same contacts list given to the adapter, so rows and
                    // entries line up one to one.
                    JZSContact contact = contacts.get(position);
                    String fUserID = String.valueOf(contact.getUSERID());

                    //-------------------------进入好友的详情页面-----------------------------------------------------------
                    Intent intent = new Intent(BlacklistActivity.this,PersonDetailActivity.class);
                    intent.putExtra("FUSERID",fUserID);
                    // SOURCE is set to BLACKLIST for the detail page to read alongside the
                    // friend's ID.
                    intent.putExtra("SOURCE","BLACKLIST");
                    startActivity(intent);
                }
            });
            tv_empty.setVisibility(View.INVISIBLE);
		}
		
		 registerForContextMenu(listView);

	}
	
	public void back(View view) {
		// Starts MainActivity without calling finish. onBackPressed routes here with a null view,
		// which this method never reads.
		startActivity(new Intent(this, MainActivity.class));
	}

    @Override
    public void onBackPressed() {
        back(null);
    }
}
