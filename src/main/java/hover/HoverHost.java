package hover;

/** What keeps the hover pointer manager: the hover pointer controller. */
public interface HoverHost {
}
