package menu;

/**
 * One command of a menu: the text it shows and the action it runs; a disabled one is left out.
 */
public class MenuCommand {
	public String text;
	public Runnable action;
	public boolean enabled = true;

	public MenuCommand(String text, Runnable action) {
		this.text = text;
		this.action = action;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
