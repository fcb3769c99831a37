package com.samsung.sdraw;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * The constructor performs the whole clear, as a side effect of being created.
 */
public final class StrokeClearCommand implements TextSource {
	public HistoryManager owner;

	public StrokeClearCommand(HistoryManager owner) {
		this.owner = owner;
		LinkedList allPendingStrokes = new LinkedList<>();

		for(int i = 0; i < this.owner.commands.size(); ++i) {
			if(this.owner.commands.get(i) instanceof AddStrokeCommand) {
				allPendingStrokes.add(((AddStrokeCommand)this.owner.commands.get(i)).stroke);
			} else if(this.owner.commands.get(i) instanceof StrokeClearCommand) {
				this.owner.commands.remove(i);
			}
		}

		int redoStrokeCount = 0;

		Iterator<TextSource> rci = this.owner.redoCommands.iterator();
		while(rci.hasNext()) {
			if(rci.next() instanceof AddStrokeCommand) {
				++redoStrokeCount;
			}
		}

		// Redo strokes are the last redoStrokeCount entries. With 10 strokes and 3 redos, indices
		// 9..7 are checked, and only those not held by an AddStrokeCommand are removed.
		if(redoStrokeCount > 0) {
			int indexOfCleared = this.owner.strokes.size() - redoStrokeCount;
			if(indexOfCleared >= 0) {
				for(int p = this.owner.strokes.size() - 1; p >= indexOfCleared; --p) {
					if(allPendingStrokes.indexOf(this.owner.strokes.get(p)) == -1) {
						this.owner.strokes.remove(p);
					}
				}
			}
		}

		this.owner.clearEditor();
		// Cleared only after the trim, because redoStrokeCount was counted from this list.
		this.owner.redoCommands.clear();

		CanvasSettingHost host = this.owner.host;
		if(host.pendingSprites != null) {
			Iterator spriteIterator = host.pendingSprites.iterator();

			while(spriteIterator.hasNext()) {
				CanvasObject pendingSprite = (CanvasObject)spriteIterator.next();
				// Each pending sprite is released before the list is dropped.
				pendingSprite.release();
			}

			host.pendingSprites.clear();
			host.pendingSprites = null;
		}

		HistoryBuffers buffers;
		if(host.snapshot != null) {
			if((buffers = host.snapshot).savedObjects != null) {
				buffers.savedObjects.clear();
				buffers.savedObjects = null;
			}

			if(buffers.savedCommands != null) {
				buffers.savedCommands.clear();
				buffers.savedCommands = null;
			}

			if(buffers.savedRedoCommands != null) {
				buffers.savedRedoCommands.clear();
				buffers.savedRedoCommands = null;
			}
		}

		// Saves after all history buffers are emptied.
		this.owner.host.saveMemo(true);
	}

	@Override
	public final StringBuilder buildText() {
		return null;
	}
}
