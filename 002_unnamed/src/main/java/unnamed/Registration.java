/*
 * Pairs an Item5 target with an Item5 subtype and an int priority.
 */
package unnamed;

 public class Registration {
    public Class<? extends Item5> targetType;
    public Item5 target;
    public int priority;
}
