/*
 * Shows modal, non-cancelable alert dialogs whose message and button labels carry a font span, and
 * reports the button press back to the caller. Each public method wraps its strings in a
 * SpannableString with a TypefaceSpan on the calling thread. It then posts a Runnable to the
 * Activity's UI thread, which builds the AlertDialog, shows it, and only after that resizes the
 * message and button text to the alert_message dimension. The Context passed in must be an
 * Activity, since every path casts it to reach runOnUiThread. Results come back through a
 * DialogInterface listener, an optional onBackPressed call, or OnItemClick with 0 or 1.
 */
package com.dradetro.socialista.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetro.socialista.R;

public class DialogAlert {
      
     /**
      * Shows the message with no title and a single OK button that dismisses and then calls the
      * listener.
      */
     public static void show_dialog(final Context context, final String message, DialogInterface.OnClickListener listener) {
    	show_dialog_title(context, message, null, listener);
    }
     
     /**
      * Same dialog as the listener overload, but with a null listener, so OK only dismisses.
      */
     public static void show_dialog(final Context context, final String message) {
     	show_dialog_title(context, message, null, null);
     }
     
     /**
      * Both callers pass a null title, so the title branch below is skipped for every dialog shown
      * through them.
      */
     private static void show_dialog_title(final Context context, final String message, String title, final DialogInterface.OnClickListener listener) {
			// The spans are built before posting, and the SpannableStrings are final so the
			// Runnable can capture them.
			final SpannableString spButton = new SpannableString(context.getString(android.R.string.ok));
	        spButton.setSpan(new TypefaceSpan(context, "Roboto-Regular.ttf"), 0, spButton.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

	        final SpannableString spMessage = new SpannableString(message);
	        spMessage.setSpan(new TypefaceSpan(context, "Roboto-Regular.ttf"), 0, spMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				((Activity) context).runOnUiThread(new Runnable() {
                // All view work happens inside this Runnable on the UI thread; if the Context is
                // not an Activity, the cast above throws ClassCastException before any dialog is
                // built.
                public void run() {
                	
	        AlertDialog.Builder builder = new AlertDialog.Builder(context)
		        .setMessage(spMessage)

		        .setNegativeButton(spButton, new DialogInterface.OnClickListener() {
                	    // The dialog is dismissed first, so the caller's listener always runs
                	    // against an already dismissed dialog, receiving the same dialog and id.
                	    public void onClick(DialogInterface dialog, int id) {
                	        dialog.dismiss();
                	        if (listener != null) {
                	            listener.onClick(dialog, id);
                	        }
                	    }
                	 });
	        
	        // TextUtils.isEmpty is true for both null and "", so either value leaves the dialog
	        // without a title.
	        if (!TextUtils.isEmpty(title)) {
	        		final SpannableString string = new SpannableString(title);
	        		string.setSpan(new TypefaceSpan(context, "Roboto-Regular.ttf"), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	        		
	                builder.setTitle(string);
	            
	        }

	        // With cancel disabled, the back key and outside touches do nothing, and the button is
	        // the only way to close the dialog.
	        builder.setCancelable(false);

	        AlertDialog dialog = builder.create();
	        // show() must come before findViewById and getButton, because AlertDialog creates its
	        // views on show; called earlier, those lookups return null and setTextSize would
	        // throw.
	        dialog.show();
	        
	        TextView messageTextView = dialog.findViewById(android.R.id.message);
		    // getDimension returns pixels, so the size is set in pixels.
		    float textSize_message = context.getResources().getDimension(R.dimen.alert_message);
		    messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_message);
	        
	        // The OK label sits on the negative button slot, so BUTTON_NEGATIVE is the one to
	        // fetch; the button uses the same size dimension as the message.
	        Button btn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		    float textSize = context.getResources().getDimension(R.dimen.alert_message);
		    btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                
                }
       });
     }
     
     /**
      * OK only dismisses; goBack is false, so the Activity is left as is.
      */
     public static void show_alert_dialog(final Context context, final String message) {
    	 show_dialog_impl(context, message, false);
     }
     
     /**
      * After OK dismisses the dialog, onBackPressed is called on the same Activity that was passed
      * as the Context.
      */
     public static void show_alert_back(final Context context, final String message) {
    	 show_dialog_impl(context, message, true);
     }
     
/**
 * goBack selects whether OK also calls onBackPressed after dismissing.
 */
private static void show_dialog_impl(final Context context, final String message, final boolean goBack) {
    	 
    	 // Span setup matches show_dialog_title: Roboto on both the message and the OK label.
    	 final SpannableString spMessage = new SpannableString(message);
	    	spMessage.setSpan(new TypefaceSpan(context, "Roboto-Regular.ttf"), 0, spMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	
	    	final SpannableString spButton = new SpannableString(context.getString(android.R.string.ok));
	    	spButton.setSpan(new TypefaceSpan(context, "Roboto-Regular.ttf"), 0, spButton.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    	
				 	((Activity) context).runOnUiThread(new Runnable() {
	                    public void run() {
			
	    	AlertDialog.Builder builder = new AlertDialog.Builder(context)
		        .setMessage(spMessage)
		        .setNegativeButton(spButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // goBack is final so the click listener can read it after this method has
                        // returned.
                        if(goBack){
                        	((Activity) context).onBackPressed();
                        }
                    }
                 });
	        
	        
	        // Not cancelable, so the back navigation in goBack mode happens only through the
	        // button.
	        builder.setCancelable(false);

	        AlertDialog dialog = builder.create();
	        dialog.show();
	        
	        
	        TextView messageTextView = dialog.findViewById(android.R.id.message);
		    float textSize_message = context.getResources().getDimension(R.dimen.alert_message);
		    messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_message);
	        
	        // The button is registered as negative above, so it is fetched with BUTTON_NEGATIVE.
	        Button btn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		    float textSize = context.getResources().getDimension(R.dimen.alert_message);
		    btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	                
	                }
	       });
    }
     
     /**
      * Uses the positive slot for OK and reports 1 through onItemClick; there is no explicit
      * dismiss, so closing relies on AlertDialog's default dismissal after a button click.
      * onItemClick must be non-null, or the click throws NullPointerException.
      */
     public static void show_dialog_ok(final Context context, final String message, final OnItemClick onItemClick) {
    	 
    	 	final SpannableString spMessage = new SpannableString(message);
    	 	spMessage.setSpan(new TypefaceSpan(context, "Roboto-Regular.ttf"), 0, spMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	 	
    	 	final SpannableString spButton = new SpannableString(context.getString(android.R.string.ok));
    	 	spButton.setSpan(new TypefaceSpan(context, "Roboto-Regular.ttf"), 0, spButton.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	 	
				((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
	    	 	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(context)
		        .setMessage(spMessage)
		        .setPositiveButton(spButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	// Always passes 1, because this dialog has a single button and no other
                    	// outcome.
                    	onItemClick.OnItemClickListener(1);
                    }
                 });
	        
	        
	        builder.setCancelable(false);

	        AlertDialog dialog = builder.create();
	        dialog.show();
	        
	        
	        TextView messageTextView = dialog.findViewById(android.R.id.message);
		    float textSize_message = context.getResources().getDimension(R.dimen.alert_message);
		    messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_message);
	        
	        // The OK button here was set with setPositiveButton, so it must be fetched as
	        // BUTTON_POSITIVE; the negative slot would be null.
	        Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		    float textSize = context.getResources().getDimension(R.dimen.alert_message);
		    btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    
                    }
		});
    }
     /**
      * The No button reports 0 and then dismisses, while Yes reports 1 and leaves closing to
      * AlertDialog's default. Both labels come from app string resources and use a different font
      * file from the message.
      */
     public static void show_dialog_yesno(final Context context, final String message, final OnItemClick onItemClick) {
    	 
    	 final SpannableString spMessage = new SpannableString(message);
    	 spMessage.setSpan(new TypefaceSpan(context, "Roboto-Regular.ttf"), 0, spMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	 
    	 final SpannableString spButton = new SpannableString(context.getString(R.string.yes));
    	 spButton.setSpan(new TypefaceSpan(context, "Helvetica LT 65 Medium.ttf"), 0, spButton.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	 
    	 final SpannableString spButtonNega = new SpannableString(context.getString(R.string.no));
    	 spButtonNega.setSpan(new TypefaceSpan(context, "Helvetica LT 65 Medium.ttf"), 0, spButtonNega.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	 
    	 ((Activity) context).runOnUiThread(new Runnable() {
    		 public void run() {
    	 
    	 AlertDialog.Builder builder = new AlertDialog.Builder(context)
		        .setMessage(spMessage)
		        .setNegativeButton(spButtonNega, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	// The callback runs before dismiss, the reverse of show_dialog_title, so
                    	// it sees the dialog still showing.
                    	onItemClick.OnItemClickListener(0);
                    	dialog.dismiss();
                    }
                 })
                 .setPositiveButton(spButton, new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {
                     	onItemClick.OnItemClickListener(1);
                     }
                  });
	        builder.setCancelable(false);

	        AlertDialog dialog = builder.create();
	        dialog.show();
	        
	        
	        TextView messageTextView = dialog.findViewById(android.R.id.message);
		    float textSize_message = context.getResources().getDimension(R.dimen.alert_message);
		    messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_message);
	        
	        // Both buttons get the message size: No through BUTTON_NEGATIVE and Yes through
	        // BUTTON_POSITIVE.
	        Button btn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		    float textSize = context.getResources().getDimension(R.dimen.alert_message);
		    btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		    
		    Button btnY = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			float textSize_1 = context.getResources().getDimension(R.dimen.alert_message);
			btnY.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize_1);
	}
    	 });	        
     }
     
     
}
