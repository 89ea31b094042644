package callbacks;

/**
 * The caption editor hears from the border dialog that the border settings changed, so the
 * panel lays out again.
 */
public interface HostDialog {
    void onDimensionsChanged();
}
