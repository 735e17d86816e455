/*
 * A progress dialog with a transparent style that shows the progress_dialog layout stretched over
 * the whole window.
 */
package pt.ctt.d2.courier.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import pt.ctt.d2.courier.R;

public class LoadingDialog extends ProgressDialog
{
	public LoadingDialog(Context context)
	{
		super(context, R.style.TransparentProgressDialog);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.progress_dialog );
		// Set after setContentView so the window fills the screen instead of wrapping the layout's
		// size.
		getWindow().setLayout( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
	}
}
