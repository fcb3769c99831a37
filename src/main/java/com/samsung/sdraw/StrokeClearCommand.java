/*
 * Builds a clear-all command whose constructor does all the work on the owning cache. It trims the
 * undo and redo history and drops objects left over from redo. It also releases pending sprites,
 * empties the snapshot buffers and saves the memo. buildText returns null.
 */
package com.samsung.sdraw;

import java.util.Iterator;
import java.util.LinkedList;

public final class StrokeClearCommand implements TextSource {
	public BitmapCache owner;

	public StrokeClearCommand(BitmapCache owner) {
		this.owner = owner;
		LinkedList allPendingStrokes = new LinkedList<>();

		for(int i = 0; i < this.owner.undoItems.size(); ++i) {
			if(this.owner.undoItems.get(i) instanceof AddStrokeCommand) {
				allPendingStrokes.add(((AddStrokeCommand)this.owner.undoItems.get(i)).stroke);
			} else if(this.owner.undoItems.get(i) instanceof StrokeClearCommand) {
				// Earlier clear commands are removed, and i-- re-reads the item that shifts into
				// slot i.
				this.owner.undoItems.remove(i--);
			}
		}

		int redoStrokeCount = 0;

		Iterator<TextSource> rci = this.owner.redoItems.iterator();
		while(rci.hasNext()) {
			if(rci.next() instanceof AddStrokeCommand) {
				++redoStrokeCount;
			}
		}

		if(redoStrokeCount > 0) {
			// The last redoStrokeCount objects are checked, e.g. 10 objects and 3 redo adds check
			// indexes 9 down to 7. An object also held by an undo add command is kept.
			int indexOfCleared = this.owner.objects.size() - redoStrokeCount;
			if(indexOfCleared >= 0) {
				// Walking backwards keeps the remaining indexes valid while items are removed.
				for(int p = this.owner.objects.size() - 1; p >= indexOfCleared; --p) {
					if(allPendingStrokes.indexOf(this.owner.objects.get(p)) == -1) {
						this.owner.objects.remove(p);
					}
				}
			}
		}

		this.owner.clearEditor();
		this.owner.redoItems.clear();

		CanvasSettingHost host = this.owner.session;
		// Each pending sprite is released before the list is dropped.
		if(host.pendingSprites != null) {
			Iterator spriteIterator = host.pendingSprites.iterator();

			while(spriteIterator.hasNext()) {
				CanvasObject pendingSprite = (CanvasObject)spriteIterator.next();
				pendingSprite.release();
			}

			host.pendingSprites.clear();
			host.pendingSprites = null;
		}

		HistoryBuffers buffers;
		if(host.snapshot != null) {
			if((buffers = host.snapshot).objects != null) {
				buffers.objects.clear();
				buffers.objects = null;
			}

			if(buffers.entries != null) {
				buffers.entries.clear();
				buffers.entries = null;
			}

			if(buffers.savedRedoCommands != null) {
				buffers.savedRedoCommands.clear();
				buffers.savedRedoCommands = null;
			}
		}

		this.owner.session.saveMemo(true);
	}

	@Override
	public final StringBuilder buildText() {
		return null;
	}
}
