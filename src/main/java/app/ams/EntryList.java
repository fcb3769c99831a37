/*
 * Keeps an ordered list of keyed values of several kinds (int, string, boolean, bytes and string
 * array), each an inner Entry subclass that sets its key in its constructor. The setters scan the
 * list front to back. They replace the first entry whose kind and key both match, in place so its
 * position is kept, and otherwise append. The list is created on the first set, so entries stays
 * null until then.
 */
package app.ams;

import java.util.Iterator;
import java.util.LinkedList;

public final class EntryList
{

    public final class StringArrayEntry extends Entry
    {

        public String stringValues[];

        public StringArrayEntry(String s, String as[])
        {
            key = s;
            // The array must be non-null because its length is read. An empty array is stored as
            // null, and a non-empty one is copied element by element, so later changes to the
            // caller's array don't reach the entry.
            if(as.length > 0)
            {
                stringValues = new String[as.length];
                for(int i1 = 0; i1 < as.length; i1++)
                    stringValues[i1] = as[i1];

            } else
            {
                stringValues = null;
            }
        }
    }

    public final class BytesEntry extends Entry
    {

        public byte bytesValue[];

        public BytesEntry(String s, byte abyte0[])
        {
            key = s;
            if(abyte0.length > 0)
            {
                bytesValue = new byte[abyte0.length];
                for(int i1 = 0; i1 < abyte0.length; i1++)
                    bytesValue[i1] = abyte0[i1];

            } else
            {
                bytesValue = null;
            }
        }
    }

    public final class BooleanEntry extends Entry
    {

        public boolean boolValue;

        public BooleanEntry(String s, boolean flag)
        {
            key = s;
            boolValue = flag;
        }
    }

    public final class StringEntry extends Entry
    {

        public String stringValue;

        public StringEntry(String s, String s1)
        {
            key = s;
            stringValue = s1;
        }
    }

    public final class IntEntry extends Entry
    {

        public int intValue;

        public IntEntry(String s, int i1)
        {
            key = s;
            intValue = i1;
        }
    }

    public abstract class Entry
    {

        public String key;


        public Entry()
        {
            key = null;
        }
    }


    public LinkedList<Entry> entries;

    public EntryList()
    {
        entries = null;
    }

    // Replaces an existing int entry with the same key, otherwise appends a new one.
    public final boolean setIntEntry(int i1, String s)
    {
        if(s == null)
            return false;
        if(entries == null)
            entries = new LinkedList<>();
        Iterator<Entry> iterator = entries.iterator();
        int j1 = 0;
        while(iterator.hasNext()) 
        {
            Entry entry = iterator.next();
            // A match needs both the IntEntry kind and the key. Given an existing StringEntry with
            // key "a", setIntEntry(5, "a") appends an IntEntry("a", 5) beside it.
            if((entry instanceof IntEntry) && entry.key.equals(s))
            {
                // j1 tracks the iterator's position, so set puts the new entry at that same index;
                // returning at once ends the scan.
                entries.set(j1, new IntEntry(s, i1));
                return true;
            }
            j1++;
        }
        // Lists are always non-null by this point, and adding to one returns true, so a non-null
        // key always yields true.
        return entries.add(new IntEntry(s, i1));
    }

    // Replaces an existing string entry with the same key, otherwise appends a new one.
    public final boolean setStringEntry(String s, String s1)
    {
        if(s == null || s1 == null)
            return false;
        if(entries == null)
            entries = new LinkedList<>();
        Iterator<Entry> iterator = entries.iterator();
        int i1 = 0;
        while(iterator.hasNext()) 
        {
            Entry entry = iterator.next();
            if((entry instanceof StringEntry) && entry.key.equals(s))
            {
                entries.set(i1, new StringEntry(s, s1));
                return true;
            }
            i1++;
        }
        return entries.add(new StringEntry(s, s1));
    }
}
