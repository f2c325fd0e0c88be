/*
 * Shows short messages through one shared Toast, so each new message replaces the text and
 * duration of the previous one instead of stacking. Every public show variant posts its work
 * through MessageManager.syncRun, then the text or resource-id helper updates the existing toast
 * or creates it with the application context on first use.
 */
package com.soldaren.util.widget;

import android.widget.Toast;

import com.soldaren.common.BaseApplication;
import com.soldaren.core.messagemgr.MessageManager;

public final class KwToast
{
	/**
	 * Created lazily on the first show and reused for every later message.
	 */
	private static Toast toast = null;

	private KwToast()
	{
	}

	private static void showOrUpdateText(String text,int duration)
	{
		if(toast != null){
			toast.setText(text);
			toast.setDuration(duration);
			toast.show();
		}
		else{
			toast = Toast.makeText(BaseApplication.getContext(),text,duration);
			toast.show();
		}
	}

    /**
     * Calls the helper directly, without the syncRun wrapper the public methods use.
     */
    static void showText(String text,int duration) {
        showOrUpdateText(text,duration);
    }

	public static void show(final String text,final int duration)
	{
	    MessageManager.getInstance().syncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                showText(text,duration);
            }
        });
	}

	/**
	 * Behaves exactly like show(text); nothing restricts it to debug builds.
	 */
	public static void showDebug(String text)
	{
		show(text);
	}

	public static void show(final String text)
	{
        MessageManager.getInstance().syncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                showText(text,Toast.LENGTH_SHORT);
            }
        });
	}

	public static void show(final int resid,final int duration)
	{
        MessageManager.getInstance().syncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                showOrUpdateResource(resid,duration);
            }
        });
	}

	/**
	 * The resource-only variant defaults to LENGTH_LONG, while text-only show defaults to
	 * LENGTH_SHORT.
	 */
	public static void show(final int resid)
	{
        MessageManager.getInstance().syncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                showOrUpdateResource(resid,Toast.LENGTH_LONG);
            }
        });
	}

	private static void showOrUpdateResource(int resid,int duration)
	{
		if(toast != null){
            toast.setText(resid);
            toast.setDuration(duration);
            toast.show();
        }
        else{
            toast = Toast.makeText(BaseApplication.getContext(),resid,duration);
            toast.show();
        }
	}
}
