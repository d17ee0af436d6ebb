/*
 * Builds and configures the app's custom dialogs from CDDialog, CDProgressDialog and
 * CDSingleChoiceDialog, each with the translucent no-title-bar theme. Each create method sets the
 * title, text, button visibility and cancelability, then returns the dialog without showing it, so
 * callers attach listeners and call show() themselves. The two show methods build on
 * createYesNoDialog and createYesDialog, wire their buttons and display the dialog at once.
 */
package org.lanririx.breathe.setup;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import org.lanririx.breathe.R;
import org.lanririx.breathe.TU;
import org.lanririx.breathe.at.RemoveIgnoreAT;
import org.lanririx.breathe.layout.BasicListView;
import org.lanririx.breathe.layout.CDDialog;
import org.lanririx.breathe.layout.CDProgressDialog;
import org.lanririx.breathe.layout.CDSingleChoiceDialog;

public class DialogMaker {
	public static final int DIALOG_NOACC = 1000;

	/**
	 * The class has only static members, and the private constructor prevents instances.
	 */
	private DialogMaker() {

	}

	public static void showUserIsOnIgnoreListDlg(final Context context,
			final Bundle data, final BasicListView view) {

		// The message puts the bundle's "name" entry in place of "_user_", and the title comes
		// from the listbann string.
		final CDDialog dia = DialogMaker.createYesNoDialog(context, TU.acc()
				.text(R.string.userisonblacklist)
				.replace("_user_", data.getString("name")),
				TU.acc().text(R.string.listbann));

		dia.getButton1().setText(TU.acc().text(R.string.begnadigen));
		// The first button closes the dialog and then runs RemoveIgnoreAT for this user. The
		// bundle's "userid" must hold an integer string, or Integer.parseInt throws
		// NumberFormatException inside the click handler.
		dia.getButton1().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dia.close();
				String userid = data.getString("userid");
				new RemoveIgnoreAT(context, null, Integer.parseInt(userid), -1,
						"", view).execute();

			}
		});

		dia.getButton2().setText(TU.acc().text(R.string.no));
		dia.getButton2().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dia.close();
			}
		});

		// Unlike the non-cancelable yes/no dialog it starts from, this one can be dismissed with
		// back without any action.
		dia.setCancelable(true);
		dia.setIcon(R.drawable.icon);
		dia.show();
	}

	public static void showErrorDialogWithExit(final Activity context,
			final String message) {
		final CDDialog dia = DialogMaker.createYesDialog(context, message,
				TU.acc().text(R.string.appnameshort));
		// The single button closes the dialog and finishes the passed activity. Dismissing with
		// back, which createYesDialog allows, closes the dialog but leaves the activity running.
		dia.getButton1().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dia.close();
				context.finish();

			}
		});
		dia.setIcon(R.drawable.ic_delete);
		dia.show();
	}

	public static CDProgressDialog createProgressDialog(Context context,
			String text, String title) {
		CDProgressDialog dialog = new CDProgressDialog(context,
				android.R.style.Theme_Translucent_NoTitleBar);

		dialog.setTitle(title);
		dialog.setText(text);

		// Back cannot dismiss a progress dialog, so the caller must close it.
		dialog.setCancelable(false);

		return dialog;

	}

	public static CDDialog createYesNoDialog(Context context, String text,
			String title) {
		CDDialog dialog = new CDDialog(context,
				android.R.style.Theme_Translucent_NoTitleBar);
		// Hides the third button, leaving buttons one and two for yes and no. Because the dialog
		// is not cancelable, the user must press one of them.
		dialog.getButton3().setVisibility(View.GONE);

		dialog.setTitle(title);
		dialog.setText(text);

		dialog.setCancelable(false);

		return dialog;
	}

	public static CDSingleChoiceDialog createSingleChoiceDialog(
			Context context, ArrayAdapter<Item> collectionsAdapter, String title) {
		final CDSingleChoiceDialog dialog = new CDSingleChoiceDialog(context,
				android.R.style.Theme_Translucent_NoTitleBar);

		// The second button closes the dialog. The first is hidden, so choices are made through
		// the list adapter.
		dialog.getButton2().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.close();
			}

		});

		dialog.getButton1().setVisibility(View.GONE);

		dialog.setTitle(title);

		dialog.getList().setAdapter(collectionsAdapter);

		dialog.setCancelable(true);

		return dialog;

	}

	public static CDSingleChoiceDialog createMultipleChoiceDialoge(
			Context context, ArrayAdapter<Item> collectionsAdapter, String title) {
		final CDSingleChoiceDialog dialog = new CDSingleChoiceDialog(context,
				android.R.style.Theme_Translucent_NoTitleBar);

		// Works like the single-choice builder, except that button one stays visible and gets no
		// listener here.
		dialog.getButton2().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.close();
			}

		});

		dialog.setTitle(title);

		dialog.getList().setAdapter(collectionsAdapter);

		dialog.setCancelable(true);

		return dialog;

	}

	public static CDDialog createYesDialog(Context context, String text,
			String title) {
		CDDialog dialog = new CDDialog(context,
				android.R.style.Theme_Translucent_NoTitleBar);
		// Only the first button remains. The dialog is cancelable, so back also dismisses it.
		dialog.getButton3().setVisibility(View.GONE);
		dialog.getButton2().setVisibility(View.GONE);

		dialog.setTitle(title);
		dialog.setText(text);

		dialog.setCancelable(true);

		return dialog;
	}

	public static CDDialog createWebViewDialog(Context context, String title,
			int layoutId) {
		CDDialog dialog = new CDDialog(context,
				android.R.style.Theme_Translucent_NoTitleBar, layoutId);
		// Hides the first button and sets only the title; cancelability keeps the dialog's own
		// default.
		dialog.getButton1().setVisibility(View.GONE);

		dialog.setTitle(title);

		return dialog;
	}

	public static CDDialog createCustomDialog(Context context, String title,
			int layoutId) {
		CDDialog dialog = new CDDialog(context,
				android.R.style.Theme_Translucent_NoTitleBar, layoutId);
		// Any exception thrown by setTitle for the given layout is ignored, so the dialog is still
		// returned.
		try {
			dialog.setTitle(title);
		} catch (Exception e) {

		}

		return dialog;
	}

	public static CDDialog createTipDlg(Context context, String text,
			String title) {
		// All three buttons stay visible with no listeners attached, and the dialog is not
		// cancelable.
		CDDialog dialog = new CDDialog(context,
				android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setTitle(title);
		dialog.setText(text);

		dialog.setCancelable(false);

		return dialog;

	}

}
