package com.a.a.a.a.b;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog that stores its text, position, size and ad id; prepare() and show() are empty, so
 * calling show() never displays anything.
 */
public class AdDialog extends Dialog{

	private Context context;
	private String text;
	
	private int width;
	private int height;
	private int posX;
	private int posY;
	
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
	 * Looks up a resource id by name and type in the app package; returns 0 when the lookup throws
	 * or finds nothing.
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
		
	}
	
	@Override
	public void show()
	{
		
	}
}
