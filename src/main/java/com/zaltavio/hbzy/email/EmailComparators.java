package com.zaltavio.hbzy.email;

import com.melletix.k9.activity.f;
import com.melletix.k9.helper.r;

import java.util.Comparator;
import java.util.List;

public interface EmailComparators {
	
    static class AttachmentComparator implements Comparator<f> {
        public int compare(final f lhs, final f rhs) {
            return compareEntries(lhs, rhs);
        }

        public int compareEntries(final f lhs, final f rhs) {
            int lhAttachment = lhs.o.A() ? 0 : 1;
            int rhAttachment = rhs.o.A() ? 0 : 1;

            return lhAttachment - rhAttachment;
        }
    }    
    
    static class ChainedComparator<T> implements Comparator<T> {
        private List<Comparator<T>> comparators;

        public ChainedComparator(List<Comparator<T>> comparators) {
            this.comparators = comparators;
        }

        public int compare(T object1, T object2) {
            int result = 0;
            for (Comparator<T> comparator : comparators) {
                result = comparator.compare(object1, object2);
                if (result != 0) {
                    break;
                }
            }
            return result;
        }
    }
    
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

    static class DisplayNameComparator implements Comparator<f> {
        public int compare(final f lhs, final f rhs) {
            return compareEntries(lhs, rhs);
        }

        public int compareEntries(final f lhs, final f rhs) {
            if (lhs.d == null) {
                lhs.d = r.f(lhs.o.d());
            }
            if (rhs.d == null) {
                rhs.d = r.f(rhs.o.d());
            }

            return lhs.d.compareToIgnoreCase(rhs.d);
        }
    }    

    
    static class FlaggedComparator implements Comparator<f> {
        public int compare(final f lhs, final f rhs) {
            return compareEntries(lhs, rhs);
        }

        public int compareEntries(final f lhs, final f rhs) {
            int lhFlagged = (lhs.i) ? 1 : 0;
            int rhFlagged = (rhs.i) ? 1 : 0;

            return lhFlagged - rhFlagged;
        }
    }    
    
    static class LowerCaseComparator implements Comparator<f> {
        public int compare(final f lhs, final f rhs) {
            return compareEntries(lhs, rhs);
        }

        public int compareEntries(final f lhs, final f rhs) {
            return lhs.g.toLowerCase().compareTo(rhs.g
                    .toLowerCase());
        }
    }    

    static class SubjectComparator implements Comparator<f> {
        public int compare(final f lhs, final f rhs) {
            return compareEntries(lhs, rhs);
        }

        public int compareEntries(final f lhs, final f rhs) {
            return lhs.b.compareTo(rhs.b);
        }
    }    
    
    static class UnreadComparator implements Comparator<f> {
        public int compare(final f lhs, final f rhs) {
            return compareEntries(lhs, rhs);
        }

        public int compareEntries(final f lhs, final f rhs) {
            int lhUnread = (lhs.k) ? 0 : 1;
            int rhUnread = (rhs.k) ? 0 : 1;

            return lhUnread - rhUnread;
        }
    }    
    
    static class ValueComparator implements Comparator<f> {
        public int compare(final f lhs, final f rhs) {
            return compareEntries(lhs, rhs);
        }

        public int compareEntries(final f lhs, final f rhs) {
            return lhs.c.compareTo(rhs.c);
        }
    }
}
