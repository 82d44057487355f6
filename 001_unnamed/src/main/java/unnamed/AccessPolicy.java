/*
 * Declares permission checks against a TransferState, some bounded by a Date, plus read-only,
 * hidden and expiry queries; implementations decide every answer.
 */
package unnamed;

import java.util.Date;

public interface AccessPolicy {
    public boolean isReadOnly();

    public boolean isHidden();

    public boolean canRead(TransferState state);

    public boolean canReadSince(TransferState state, Date date);

    public boolean canWriteSince(TransferState state, Date date);

    public boolean canWrite(TransferState state);

    public boolean canDelete(TransferState state);

    public boolean isExpired(Date date);
}
