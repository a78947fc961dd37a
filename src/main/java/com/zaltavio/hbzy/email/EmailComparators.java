/*
 * Comparators for sorting MessageInfoHolder entries, each ordering by one attribute of the holder
 * or of its message. They are meant to be composed: ChainedComparator asks each of its comparators
 * in turn and keeps the first nonzero answer, and ReverseComparator inverts any one of them by
 * swapping its arguments. DisplayNameComparator also writes to the holders it compares, caching a
 * stripped subject in compareSubject, so sorting can change those objects. The other comparators
 * read precomputed holder fields (compareCounterparty, compareDate, compareArrival), which must be
 * non-null before sorting, or the compare call throws NullPointerException.
 */
package com.zaltavio.hbzy.email;

import com.melletix.k9.activity.MessageInfoHolder;
import com.melletix.k9.helper.Utility;

import java.util.Comparator;
import java.util.List;

public interface EmailComparators {
	
    /**
     * Messages with attachments map to 0 and those without map to 1, so an ascending sort puts
     * messages with attachments first. Example: lhs has attachments and rhs does not, so 0 - 1 =
     * -1 and lhs sorts first.
     */
    static class AttachmentComparator implements Comparator<MessageInfoHolder> {
        public int compare(final MessageInfoHolder lhs, final MessageInfoHolder rhs) {
            return compareEntries(lhs, rhs);
        }

        public int compareEntries(final MessageInfoHolder lhs, final MessageInfoHolder rhs) {
            int lhAttachment = lhs.message.hasAttachments() ? 0 : 1;
            int rhAttachment = rhs.message.hasAttachments() ? 0 : 1;

            return lhAttachment - rhAttachment;
        }
    }    
    
    /**
     * List order is priority order. An empty list makes every pair compare equal (0).
     */
    static class ChainedComparator<T> implements Comparator<T> {
        private List<Comparator<T>> comparators;

        public ChainedComparator(List<Comparator<T>> comparators) {
            this.comparators = comparators;
        }

        public int compare(T object1, T object2) {
            int result = 0;
            for (Comparator<T> comparator : comparators) {
                result = comparator.compare(object1, object2);
                // Later comparators only break ties left by earlier ones, so stopping at the first
                // nonzero result is what gives the chain its priority.
                if (result != 0) {
                    break;
                }
            }
            return result;
        }
    }
    
    /**
     * Inverts any wrapped ordering. For example, wrapping FlaggedComparator puts flagged messages
     * first instead of last.
     */
    static class ReverseComparator<T> implements Comparator<T> {
        private Comparator<T> comparator;

        public ReverseComparator(Comparator<T> comparator) {
            this.comparator = comparator;
        }

        public int compare(T object1, T object2) {
            // arg1 & 2 are mixed up, this is done on purpose
            return comparator.compare(object2, object1);
        }
    }    

    /**
     * Compares subjects case-insensitively after Utility.stripSubject has been applied to them.
     */
    static class DisplayNameComparator implements Comparator<MessageInfoHolder> {
        public int compare(final MessageInfoHolder lhs, final MessageInfoHolder rhs) {
            return compareEntries(lhs, rhs);
        }

        public int compareEntries(final MessageInfoHolder lhs, final MessageInfoHolder rhs) {
            // A null compareSubject means the stripped subject has not been computed yet. It is
            // computed once and then reused by every later comparison involving this holder.
            if (lhs.compareSubject == null) {
                lhs.compareSubject = Utility.stripSubject(lhs.message.getSubject());
            }
            if (rhs.compareSubject == null) {
                rhs.compareSubject = Utility.stripSubject(rhs.message.getSubject());
            }

            return lhs.compareSubject.compareToIgnoreCase(rhs.compareSubject);
        }
    }    

    
    /**
     * Flagged maps to 1 and unflagged to 0, so ascending order puts unflagged messages first.
     */
    static class FlaggedComparator implements Comparator<MessageInfoHolder> {
        public int compare(final MessageInfoHolder lhs, final MessageInfoHolder rhs) {
            return compareEntries(lhs, rhs);
        }

        public int compareEntries(final MessageInfoHolder lhs, final MessageInfoHolder rhs) {
            int lhFlagged = (lhs.flagged) ? 1 : 0;
            int rhFlagged = (rhs.flagged) ? 1 : 0;

            return lhFlagged - rhFlagged;
        }
    }    
    
    static class LowerCaseComparator implements Comparator<MessageInfoHolder> {
        public int compare(final MessageInfoHolder lhs, final MessageInfoHolder rhs) {
            return compareEntries(lhs, rhs);
        }

        public int compareEntries(final MessageInfoHolder lhs, final MessageInfoHolder rhs) {
            // Both compareCounterparty values are lowercased with the default locale and then
            // compared exactly, so "bob" and "Bob" compare equal.
            return lhs.compareCounterparty.toLowerCase().compareTo(rhs.compareCounterparty
                    .toLowerCase());
        }
    }    

    static class SubjectComparator implements Comparator<MessageInfoHolder> {
        public int compare(final MessageInfoHolder lhs, final MessageInfoHolder rhs) {
            return compareEntries(lhs, rhs);
        }

        public int compareEntries(final MessageInfoHolder lhs, final MessageInfoHolder rhs) {
            // Orders by compareDate using its natural ordering. Note that this comparator reads
            // the date field, not the subject.
            return lhs.compareDate.compareTo(rhs.compareDate);
        }
    }    
    
    static class UnreadComparator implements Comparator<MessageInfoHolder> {
        public int compare(final MessageInfoHolder lhs, final MessageInfoHolder rhs) {
            return compareEntries(lhs, rhs);
        }

        public int compareEntries(final MessageInfoHolder lhs, final MessageInfoHolder rhs) {
            // Read messages map to 0 and unread to 1, so ascending order puts read messages before
            // unread ones.
            int lhUnread = (lhs.read) ? 0 : 1;
            int rhUnread = (rhs.read) ? 0 : 1;

            return lhUnread - rhUnread;
        }
    }    
    
    static class ValueComparator implements Comparator<MessageInfoHolder> {
        public int compare(final MessageInfoHolder lhs, final MessageInfoHolder rhs) {
            return compareEntries(lhs, rhs);
        }

        public int compareEntries(final MessageInfoHolder lhs, final MessageInfoHolder rhs) {
            // Orders by the natural ordering of compareArrival.
            return lhs.compareArrival.compareTo(rhs.compareArrival);
        }
    }
}
