/*
 * String pair with value equality, usable as a hash key; changing a field while it is stored in a
 * hash collection makes it unfindable.
 */
package com.calbevex.easytouch.pink.bean;

/**
 * 可equal的String pair.
 * */
public final class StringPair {
	public String first;
	public String second;
	
	@Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((first == null) ? 0 : first.hashCode());
        result = prime * result + ((second == null) ? 0 : second.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Exact class match instead of instanceof; the class is final, so both agree.
        if (getClass() != obj.getClass()) return false;
        StringPair other = (StringPair) obj;
        if (first == null) {
            if (other.first != null) return false;
        } else if (!first.equals(other.first)) return false;
        if (second == null) {
            if (other.second != null) return false;
        } else if (!second.equals(other.second)) return false;
        return true;
    }
}
