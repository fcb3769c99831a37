/*
 * Holds a fixed table of ten inner Slot objects, all created by the constructor.
 */
package app.ams;

public final class SlotTable
{
    public final class Slot
    {
    }


    public Slot slots[];

    public SlotTable()
    {
        slots = new Slot[10];
        for(int i1 = 0; i1 < 10; i1++)
            slots[i1] = new Slot();

    }
}
