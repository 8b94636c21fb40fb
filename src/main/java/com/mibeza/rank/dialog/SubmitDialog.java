/*
 * Shows a dialog that states the player's score, takes a name and offers remote submission or
 * local saving. getLayout builds the views in code, and onCreate wires both buttons to
 * onClick(View). Each button hides the input, shows the wait text and runs its work on a new
 * thread, which then posts to mHandler so that the result text is set on the UI thread. The remote
 * path stores the name in the "data" preferences, which getLayout reads back to prefill the field
 * next time; the local path writes the score through DBHelper.
 */
package com.mibeza.rank.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibeza.db.DBHelper;
import com.mibeza.rank.RankR;
import com.mibeza.rank.helper.MibeZaFacade;

public class SubmitDialog extends Dialog implements DialogInterface.OnClickListener,android.view.View.OnClickListener{

	LinearLayout layout;
	LinearLayout subLinearLayout;
	TextView  textView;
	EditText editText;
	Button remote;
	Button local;
	float score;
	String title;
	Activity activity;
	String rankId;
	private Handler mHandler;
		
	/**
	 * The context must be an Activity, since it is cast here and finished on back press; a plain
	 * Context throws ClassCastException. The title is read from RankR now, so it shows whatever
	 * text MibeZaFacade.init set before construction.
	 */
	public SubmitDialog(Context context,float score){
		super(context);
		this.activity=(Activity)context;
		title=RankR.string.submitTitle;
		this.score=score;
	}
	
	
	/**
	 * Builds the vertical layout and assigns the view fields that onCreate and onClick use later,
	 * so it must run before either of them.
	 */
	private LinearLayout getLayout(){
		layout=new LinearLayout(getContext());
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		textView=new TextView(getContext());
		LinearLayout.LayoutParams textParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(textParams);
		String text=RankR.string.text_submit;
		// Each "#" becomes the score as String.valueOf prints a float: a score of 100 shows as
		// "100.0", and 12.5 shows as "12.5".
		text=text.replace("#", String.valueOf(score));
		textView.setText(text);
		layout.addView(textView);
		
		editText=new EditText(getContext());
		LinearLayout.LayoutParams editParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		editText.setLayoutParams(editParam);
		editText.setTextSize(20);
		SharedPreferences userSharedPreferences=getContext().getSharedPreferences("data", Context.MODE_PRIVATE);
		// getString with a default of "" does not return null here, so this prefills the last name
		// stored by updateApp, or leaves the field empty on first use.
		if(userSharedPreferences!=null&&userSharedPreferences.getString("name", "")!=null)
		editText.setText(userSharedPreferences.getString("name", ""));
		layout.addView(editText);
		
		subLinearLayout=new LinearLayout(getContext());
		remote=new Button(getContext());
		LinearLayout.LayoutParams textParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		remote.setLayoutParams(textParam);
		remote.setText(RankR.string.remote_submit);
		
		subLinearLayout.addView(remote);
		
		local=new Button(getContext());
		local.setLayoutParams(textParam);
		local.setText(RankR.string.local_sumbit);
		
		subLinearLayout.addView(local);
		
		layout.addView(subLinearLayout);
		return layout;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(title);
		// The width and listener calls below need the views that getLayout creates here.
		this.setContentView(getLayout());
		editText.setWidth(200);
		remote.setWidth(100);
	    remote.setOnClickListener(this);
	    local.setOnClickListener(this);
	}

	@Override
	protected void onStop()
	{
		Log.d("TAG", "+++++++++++++++++++++++++++");
	}
	
	
	public void onClick(DialogInterface dialog, int which) {
		MibeZaFacade.submitRank(editText.getText().toString(), score);
	}


	public void onClick(View view) {
    	if(view==remote)
    	{
    		// Because of trim, a name of only spaces counts as empty; the prompt is replaced and
    		// the inputs stay so the player can retry.
    		if(editText.getText().toString().trim().equals(""))
    			textView.setText(RankR.string.notnull);
    		else
    		{
    			editText.setFocusable(false);
    			textView.setFocusable(false);
    		 	InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
    		 	imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);   
    			textView.setText(RankR.string.wait);  
    			// Removing the input row and the buttons means a second tap cannot start another
    			// submission.
    			layout.removeView(editText);
    			layout.removeView(subLinearLayout);
    	        Thread thread = new Thread(new Runnable()
    	        {  
    	            public void run()
    	            {  
    	            	updateApp();  
    	            }  
    	        });  
    	        // The handler is created here on the UI thread, so handleMessage updates the
    	        // TextView on that thread, and before the thread starts, so updateApp always finds it.
    	        mHandler = new Handler()  
    	        {  
    	            @Override  
    	            public void handleMessage(Message msg)  
    	            {  
    	                super.handleMessage(msg);  
    	                // rankId was set by updateApp before it sent this message; when submitRank
    	                // returned null, String.valueOf gives "null", so the text reads "Your rank
    	                // is:null".
    	                String text=RankR.string.rank_info.replace("#", String.valueOf(rankId));
    	                textView.setText(text);
    	            }   
    	          };  
    	        thread.start(); 
    		}
    	}else if(view==local)
    	{
    		editText.setFocusable(false);
        	textView.setFocusable(false);
    		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
    		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);   
        	textView.setText(RankR.string.wait);  
        	layout.removeView(editText);
			layout.removeView(subLinearLayout);
        	Thread thread = new Thread(new Runnable(){  
	            public void run(){  
	            	saveScore(score);
	                mHandler.sendMessage(mHandler.obtainMessage());  
	            }  
	        });  
	        // Assigned after the thread is built but before start, so the run method's sendMessage
	        // reaches this handler and not a null or earlier one.
	        mHandler = new Handler()  
	        {  
	            @Override  
	            public void handleMessage(Message msg)  
	            {  
	                super.handleMessage(msg);  
	                textView.setText(RankR.string.save_info);
	            }   
	        };  
	        thread.start(); 
    	}
	}

	/**
	 * Opens a fresh DBHelper, which copies the bundled database on first use or replaces an
	 * outdated one, then inserts the score and closes it; the boolean from save is not checked.
	 */
	private void saveScore(float score) {
		DBHelper dbHelper=new DBHelper(activity);
		dbHelper.save(score);
		dbHelper.close();
	}


	/**
	 * Runs on the worker thread. It saves the name for the next prefill, does the blocking network
	 * submission and then signals the handler, so rankId is set before the message arrives.
	 */
	protected void updateApp() {
		SharedPreferences.Editor sharedata;
		sharedata = getContext().getSharedPreferences("data", Context.MODE_PRIVATE).edit();
		sharedata.putString("name", editText.getText().toString());  
		sharedata.commit();
		rankId=MibeZaFacade.submitRank(editText.getText().toString(), score);
		mHandler.sendMessage(mHandler.obtainMessage()); 
	}
	
	/**
	 * Back both dismisses the dialog and finishes the hosting activity, and the event is still
	 * passed to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode==KeyEvent.KEYCODE_BACK){
    		this.dismiss();
    		activity.finish();
    	}
		return super.onKeyDown(keyCode, event);
	}

}
