package nl.telvevel.ibabsandroid.application;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.webkit.MimeTypeMap;

import com.valmelix.FPIntent;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.transformer.wrapper.FPFile;
import com.valmelix.transformer.wrapper.StaticWrappers;

import nl.telvevel.ibabsandroid.domain.document.Document;
import nl.telvevel.ibabsandroid.me.R;

class OpenDocumentTask extends AsyncTask {

    final DefaultDocumentSharer owner;
    final Activity activity;

    OpenDocumentTask( DefaultDocumentSharer owner, Activity activity ) {
        super();
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    protected Object doInBackground( Object[] params ) {
        return exportDocument( (Document[]) params );
    }

    @Override
    protected void onPostExecute( Object oFile ) {
        FPFile file = (FPFile) oFile;
        openExternally( file );
    }

    /**
     * Export errors are logged and give null, which is passed on to onPostExecute.
     */
    protected FPFile exportDocument( Document... doc ) {
        FPFile file = null;
        try {
            file = owner.exportToTempFile( doc[0] );
        } catch ( Exception e ) {
            AppLogger.logException( e, e.getMessage() );
        }
        return file;
    }

    /**
     * Any exception shows the error dialog instead of crashing the task. This includes the null
     * file from a failed export.
     */
    protected void openExternally( FPFile file ) {
        try {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String ext = mime.getFileExtensionFromUrl(file.getName());
            String type = mime.getMimeTypeFromExtension(ext);
            if (type == null)
                type = "*/*";

            AppLogger.debug("%s %s %s", file.getName(), ext, type);

            FPIntent target = new FPIntent( Intent.ACTION_VIEW );
            FPIntent.setTransformedDataAndType( target, StaticWrappers.toUri( file ), type );
            LockSmithWrapper.startActivityWrapped( activity, target );

        } catch ( Exception e ) {
            App.showErrorDialog( activity, R.string.error_failed_intent_external );
        }
    }

}
