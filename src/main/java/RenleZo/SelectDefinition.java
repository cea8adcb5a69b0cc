package RenleZo;

// What a query selects from a universe: its id, and the filterPart and sortObjects XML, if any.
class SelectDefinition {
    final String universeId;
    /**
     * Each stays null when the query has no such part.
     */
    Object filter, sort;

    SelectDefinition(String universeId) {
        this.universeId = universeId;
    }
}
