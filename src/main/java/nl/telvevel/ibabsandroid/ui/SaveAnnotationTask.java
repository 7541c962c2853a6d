/*
 * Stores an annotation for one agenda item on the fragment's agenda in the background, then, on
 * the main thread, tells the fragment's agendaItemsAdapter that its data changed so the rows are
 * redrawn. The item and the text are fixed in the constructor, so each save needs a new task.
 */
package nl.telvevel.ibabsandroid.ui;

import android.os.AsyncTask;

import nl.telvevel.ibabsandroid.domain.agenda.AgendaItem;

class SaveAnnotationTask extends AsyncTask<Void, Void, Void> {
    final AgendaFragment fragment;
    private AgendaItem agendaItem;
    private String annotation;

    SaveAnnotationTask(AgendaFragment f, AgendaItem item, String annotation) {
        super();
        this.fragment = f;
        this.agendaItem = item;
        this.annotation = annotation;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return saveAnnotation(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onSaved(result);
    }

    protected Void saveAnnotation(Void... params) {
        // The fragment's agenda field is read on the background thread.
        fragment.agenda.setAgendaItemAnnotation(this.agendaItem, this.annotation);
        return null;
    }

    protected void onSaved(Void result) {
        // Called from onPostExecute, so it runs on the main thread, where adapter updates must
        // happen.
        super.onPostExecute(result);
        fragment.agendaItemsAdapter.notifyDataSetChanged();
    }
}
