/*
 * Abstract rectangle annotation whose type and subtype names are both fixed to AreaSelection;
 * subclasses cannot override either.
 */
package annotation.render;

/**
 * {@link #getTypeName() AreaSelection} 형식의 Annotation 입니다.
 */
public abstract class AreaSelectionAnnotation extends RectAnnotation {
    
    @Override
    public final String getTypeName() {
        return "AreaSelection";
    }
    
    @Override
    public final String getSubtypeName() {
        return "AreaSelection";
    }

}
