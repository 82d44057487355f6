package app.graphics;

import unnamed.RecordFilter;

class NotNullPointFilter implements RecordFilter {

    @Override
    public boolean accepts(FilterMode flags) {
        return flags != null;
    }
}
