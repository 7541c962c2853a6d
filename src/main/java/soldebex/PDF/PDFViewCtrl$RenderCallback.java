package soldebex.PDF;

import android.os.Message;

import java.util.Vector;

/** 
 *  Container class for methods that are called from native code. 
 */
class PDFViewCtrl$RenderCallback {

	private void CreateTileProc(PDFViewCtrl ctrl, int[] buf, 
			int tile_x, int tile_y, 
			int tile_w, int tile_h, 
			int page, 
			long def_pix_addr, boolean is_last,
            boolean new_page, 
            int tile_id, 
            boolean try_cache,
            int  cmp_width, int cmp_height,
            int  pg_x1, int pg_y1, int pg_x2,
            int canvas) 
	{
		// Tiles that arrive while purging are dropped before the render lock is taken.
		if (viewCtrl.purging) {
			return;
		}
		
		viewCtrl.renderLock.lock();
		
		try {
			
			// A canvas value of 0 means a page tile goes to the tile cache; any other value means
			// a snapshot for that canvas.
			if(canvas == 0) {
				if(try_cache) {
					TileCache$CanvasInfo ci = viewCtrl.tileCache.getCanvasInfo(page);
					// The canvas geometry is stored again only when it changed or was never set.
					if(ci == null || ci.cmpWidth != cmp_width || ci.cmpHeight != cmp_height || ci.pageX1 != pg_x1  
							|| ci.pageY1 != pg_y1 || ci.pageX2 != pg_x2) {
						viewCtrl.tileCache.setCanvasInfo(page, cmp_width, cmp_height, pg_x1, pg_y1, pg_x2);
					}
				}

				viewCtrl.tileCache.addTile(page, def_pix_addr, tile_x, tile_y, tile_w, tile_h, buf);

				// After the last tile, the page bitmap is rebuilt under its own lock and the
				// thumbnail handler is notified. Every tile with tile_id 0 triggers a redraw.
				if (tile_id == 0) {
					if (is_last) {
						viewCtrl.pageBitmapLock.lock();
						if(viewCtrl.pageBitmap != null) {
							viewCtrl.pageBitmap.recycle();
							viewCtrl.pageBitmap = null;
						}
						viewCtrl.updatePageBitmap(0);
						viewCtrl.pageBitmapLock.unlock();

						viewCtrl.thumbHandler.sendEmptyMessage(1);
						viewCtrl.tileCache.onPageComplete();
					}
					viewCtrl.postInvalidate();
				}
			}
			else {
				viewCtrl.snapshotCache.addSnapshot(canvas, tile_w, tile_h, buf);
			}

		}
		catch (Exception e) {
		}
		catch (OutOfMemoryError e) {
			// On running out of memory, bitmaps are recycled and the tile is dropped.
			viewCtrl.bitmapRecycler.recycleBitmaps();
		}
		finally {
			viewCtrl.renderLock.unlock();
		}
	}

	private void RemoveTileProc(int page, long user_defined_addr, int canvas) {
		// Invalidate the selected tile.
		
		viewCtrl.renderLock.lock();
		
		try {
			if (canvas == 0) {
				if (viewCtrl.tileCache.isDestroyed()) {
					// nothing to remove once the tile cache is gone
					return;
					
				}

				// A negative page and address clears everything. A positive page with a negative
				// address clears that page. Non-negative values for both remove one tile. Page 0
				// with a negative address matches none of these.
				if (page < 0 && user_defined_addr < 0) {
					viewCtrl.tileCache.removeAll();
				}
				else if (page > 0 && user_defined_addr < 0) {
					viewCtrl.tileCache.removePage(page);
				}
				else if (page >= 0 && user_defined_addr >= 0) {
					viewCtrl.tileCache.removeTile(page, user_defined_addr);
				}
			}
			else {
				viewCtrl.snapshotCache.removeSnapshot(canvas);
			}

		}
		finally {
			viewCtrl.renderLock.unlock();
		}
	}
	
	private void RenderBegin(PDFViewCtrl ctrl, boolean update_ui) {
		// Cancel the pending render task:
		if (viewCtrl.renderTask != null) {
			viewCtrl.renderTask.cancel();
			viewCtrl.renderTask = null;
		}
		
		// Progressive tiles are scheduled only when not scaling. Any earlier task is cancelled
		// first, so at most one is pending.
		if (!viewCtrl.scaling && viewCtrl.progressiveRendering) {
			viewCtrl.renderTask = new PDFViewCtrl$CacheTimer(viewCtrl, 
					viewCtrl.progressiveTileWidth, 
					viewCtrl.progressiveTileHeight);
		}
		
		// Message 0 on delayHandler marks rendering start and 1 marks the end; both are sent only
		// when a rendering listener is set.
		if(update_ui && viewCtrl.renderingListener != null) {
			viewCtrl.delayHandler.sendEmptyMessage(0);
		}
	}
	
	private void RenderEnd(boolean update_ui) {
        if(viewCtrl.renderTask != null) {
            viewCtrl.renderTask.cancel();
            viewCtrl.renderTask = null;
        }

        if(update_ui && viewCtrl.renderingListener != null) {
        	viewCtrl.delayHandler.sendEmptyMessage(1);
        }
	}
	
	private void OnRequestRenderInWorkerThreadCallback() {
	}
	
	private void FindTextProcCallback(boolean result_code, long text_search)
	{
		Thread.yield();
		
		// Results are passed to handlers as Message objects rather than handled on the calling
		// thread.
		Message msg = new Message();
		msg.setTarget(viewCtrl.viewHandler);
		PDFViewCtrl$Selection sel = new PDFViewCtrl$Selection(viewCtrl, text_search, viewCtrl, (byte) 0);
		Vector<Object> la = new Vector<Object>();
		la.add(result_code);
		la.add(sel);
		msg.obj = la;
		msg.sendToTarget();
	}
	
	private void PartDownloadedProcCallback(int type, long _this, 
			int progress, int filesize, String filename,
			PDFViewCtrl pv)
	{
		Thread.yield();
		
		Message msg = new Message();
		msg.setTarget(viewCtrl.repaintHandler);
		Vector<Object> ja = new Vector<Object>();
		ja.add(type);
		ja.add(_this);
		ja.add(progress);
		ja.add(filesize);
		ja.add(filename);
		msg.obj = ja;
		msg.sendToTarget();
	}
	
	private void ErrorReportProcCallback(String msg)
	{
		Thread.yield();
		
		Message m = new Message();
		m.setTarget(viewCtrl.errorReportHandler);
		Vector<Object> ma = new Vector<Object>();
		ma.add(msg);
		m.obj = ma;
		m.sendToTarget();

	}
	
	private void ThumbAsyncHandlerProc(int pageNum, boolean sucessful, int[] pixels, int width, int height)
	{
		Thread.yield();
		
		Message m = new Message();
		m.setTarget(viewCtrl.loadHandler);
		
		// A failed thumbnail sends no message at all.
		if (sucessful)
		{
			Vector<Object> ma = new Vector<Object>();
			ma.add(pageNum);
			ma.add(pixels);
			ma.add(width);
			ma.add(height);
			m.obj = ma;
			m.sendToTarget();
		}
	}

	final PDFViewCtrl viewCtrl;
	PDFViewCtrl$RenderCallback(PDFViewCtrl parent)
	{
		viewCtrl = parent;
	}
}
