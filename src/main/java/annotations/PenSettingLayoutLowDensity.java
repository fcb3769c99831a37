package annotations;

/** A pen-setting annotation of the low-density layout; XFDF import leaves it alone. */
public interface PenSettingLayoutLowDensity {
}
