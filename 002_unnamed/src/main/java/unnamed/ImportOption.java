/*
 * Lists import options, with PULL_UP_ONLY_CHILD as the only constant.
 */
package unnamed;

public enum ImportOption {
    PULL_UP_ONLY_CHILD;
}
