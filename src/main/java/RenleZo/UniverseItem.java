package RenleZo;

// An item of a universe's outline: a dimension, measure, attribute or filter.
class UniverseItem {
    /**
     * All fields start null, and any value missing from a loaded row leaves its field null.
     */
    String id, name, type, dataType, path, description;
}
