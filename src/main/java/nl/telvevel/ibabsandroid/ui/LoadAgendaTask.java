/*
 * Loads one agenda by id off the main thread through the app component and hands it to its
 * AgendaFragment. doInBackground delegates to loadAgenda and onPostExecute to showResult, so both
 * steps can be overridden. A null agenda opens an error dialog instead, and nothing is shown once
 * the fragment is no longer added.
 */
package nl.telvevel.ibabsandroid.ui;

import android.app.AlertDialog;
import android.os.AsyncTask;

import nl.telvevel.ibabsandroid.application.App;
import nl.telvevel.ibabsandroid.domain.agenda.Agenda;
import nl.telvevel.ibabsandroid.me.R;

class LoadAgendaTask extends AsyncTask<String, Void, Agenda> {
    final AgendaFragment fragment;

    LoadAgendaTask(AgendaFragment f) {
        super();
        this.fragment = f;
    }

    @Override
    protected Agenda doInBackground(String... params) {
        return loadAgenda(params);
    }

    @Override
    protected void onPostExecute(Agenda result) {
        showResult(result);
    }

    protected Agenda loadAgenda(String... params) {
        // Only the first parameter is used; execute must get at least one string, or this index
        // throws.
        Agenda agenda = App.getAppComponent().getAgenda(params[0]);
        return agenda;
    }

    protected void showResult(Agenda agenda) {
        // Skipping detached fragments keeps getActivity, which the dialog needs, from being null
        // here.
        if (fragment.isAdded()) {
            if (agenda != null) {
                fragment.showAgenda(agenda);
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(fragment.getActivity());
                alertDialogBuilder.setTitle(App.getResourceString(R.string.error_dialog_title));
                alertDialogBuilder.setMessage(App.getResourceString(R.string.error_download_agenda));
                alertDialogBuilder.setPositiveButton(fragment.getActivity().getString(R.string.ok), null);
                alertDialogBuilder.show();
            }
        }
    }
}
