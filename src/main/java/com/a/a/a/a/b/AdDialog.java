/*
 * Shows a floating dialog made of one clickable text view, placed at the pixel position and size
 * given to its constructor. A click hands the dialog's ad id to AdClickListener. show() runs
 * prepare() before the base dialog appears, so the view and window layout are rebuilt on every
 * show.
 */
package com.a.a.a.a.b;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Dialog that shows its text at its position and size; a click on it opens the ad of its id.
 */
public class AdDialog extends Dialog{

	private Context context;
	private String text;
	
	private int width;
	private int height;
	private int posX;
	private int posY;
	
	/**
	 * Package-private so AdClickListener can read it when the view is clicked.
	 */
	String adId;
	
	public AdDialog(Context context, String text, String adId, int x, int y, int width, int height, int themeId) {
		super(context,themeId);
		this.context = context;
		this.text = text;
		this.width = width;
		this.height = height;
		posX = x;
		posY = y;
		this.adId = adId;
		
		
	}
	/**
	 * Looks up a resource id by name and type in the app's package; returns 0 when it is not found
	 * or when the lookup throws.
	 */
	private int getResourceId(Context context, String name, String type)
    {
        int resId = 0;
        try
        {
            resId = context.getApplicationContext().getResources().getIdentifier(name, type, context.getPackageName());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return resId;
    }
	
	public void prepare()
	{
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setGravity(Gravity.CENTER);
		view.setBackgroundColor(Color.rgb(200, 60, 60));
		view.setOnClickListener(new AdClickListener(this));
		setContentView(view);
		Window window = getWindow();
		// Top-left gravity makes params.x and params.y offsets from the screen's top-left corner
		// instead of from its centre.
		window.setGravity(Gravity.LEFT | Gravity.TOP);
		WindowManager.LayoutParams params = window.getAttributes();
		params.x = posX;
		params.y = posY;
		params.width = width;
		params.height = height;
		window.setAttributes(params);
	}
	
	@Override
	public void show()
	{
		prepare();
		super.show();
	}
}
