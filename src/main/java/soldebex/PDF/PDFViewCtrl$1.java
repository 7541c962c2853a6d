package soldebex.PDF;

/** 
* Keeps notifying the find-text handler while a text search is running.
*/
final class PDFViewCtrl$1 implements Runnable
{
    @Override
    public final void run()
    {
    	try {
			// The flag is re-read before each pass, so clearing it ends the loop within about one
			// 50 ms sleep.
			while ( this.viewCtrl.textSearchRunning ) {
				Thread.sleep(50);
				this.viewCtrl.findTextHandler.sendEmptyMessage(0);
			}
		} catch (InterruptedException e) {
		}
    }

    private PDFViewCtrl viewCtrl;

    PDFViewCtrl$1(PDFViewCtrl ctrl)
    {
    	viewCtrl = ctrl;
    }
}
