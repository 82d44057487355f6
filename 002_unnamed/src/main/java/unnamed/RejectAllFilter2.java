/*
 * Filter that matches no list of locked children, whatever it contains.
 */
package unnamed;

import java.util.List;

class RejectAllFilter2 implements FileHeader2 {
    @Override
    public boolean matches(List<String> lockedChildren) {
        return false;
    }
}
