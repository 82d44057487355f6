/*
 * Adds an edit check and a component state to a value property, both supplied as functions when
 * the property is constructed.
 */
package unnamed;

import java.util.function.BiPredicate;
import java.util.function.Function;

public class EditableValueProperty<P extends Context3,V> extends ValueProperty<P,V>
        implements EditableProperty<P, V> {
    private BiPredicate<P,V> predicate;
    private final Function<P,ComponentState2> stateFunction;

    protected EditableValueProperty(PropertyType sType,
                                    String sPropertyName,
                                    Function<P,V> sFunction,
                                    BiPredicate<P,V> sPredicate,
                                    Function<P,ComponentState2> sStateFunction) {
        super(sType, sPropertyName, sFunction);
        predicate = sPredicate;
        stateFunction = sStateFunction;
    }

    /**
     * The forItem flag is ignored; the answer comes only from the constructor's predicate, applied
     * to the object and its current value.
     */
    @Override
    public boolean isEditable(P object, V currentValue, boolean forItem) {
        return predicate.test(object, currentValue);
    }

    @Override
    public ComponentState2 getState(P object) {
        // Without a state function every object reports READ_ONLY; otherwise the function decides
        // for each object.
        return stateFunction == null ?
                ComponentState2.READ_ONLY :
                stateFunction.apply(object);
    }

}
