/*
 * Holds Disposables in a lazily created list guarded by the instance lock, with a volatile flag
 * read first without the lock and again inside it. Once disposed, add disposes its argument and
 * returns false, delete and remove return false, and dispose acts only once.
 */
package app.disposable;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.disposables.DisposableContainer;
import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.internal.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import kotlin.reflect.p_2;

public final class DisposableList implements Disposable, DisposableContainer {
    public volatile boolean disposed;
    /**
     * Null until the first add, and again after dispose.
     */
    public LinkedList disposables;

    @Override
    public boolean remove(Disposable disposable) {
        // The item is disposed only when it was found and taken out of the list.
        if (delete(disposable)) {
            disposable.dispose();
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(Disposable disposable) {
        // A null argument throws even after disposal, since this check runs first.
        Objects.requireNonNull(disposable, "Disposable item is null");
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (!disposed) {
                LinkedList list = disposables;
                if (list == null) {
                    return false;
                }
                return list.remove(disposable);
            }
        }
        return false;
    }

    @Override
    public boolean add(Disposable disposable) {
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    LinkedList list = disposables;
                    if (list == null) {
                        list = new LinkedList();
                        disposables = list;
                    }
                    list.add(disposable);
                    return true;
                }
            }
        }
        // Reached once the container is disposed, so a late item is disposed at once rather than
        // kept.
        disposable.dispose();
        return false;
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        List list;
        synchronized (this) {
            if (disposed) {
                return;
            }
            // Setting the flag and taking the list in one locked step means a racing add either
            // lands in the detached list or sees the flag and disposes its own item.
            disposed = true;
            list = this.disposables;
            this.disposables = null;
        }
        if (list == null) {
            return;
        }
        // Dispose outside the lock and collect any failures
        List<Throwable> errors = null;
        // A throwing item does not stop the rest from being disposed.
        for (Object item : list) {
            try {
                ((Disposable) item).dispose();
            } catch (Throwable e) {
                p_2.j0(e);
                if (errors == null) {
                    errors = new ArrayList<>();
                }
                errors.add(e);
            }
        }
        if (errors != null) {
            // One failure is rethrown through ExceptionHelper.wrapOrThrow; two or more leave
            // together in a CompositeException.
            if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
