package RenleZo;

// The metadata a data provider answers: catalogs, schemas, procedures and their parameters, indexes and keys,
// the nodes of its schema tree, and the columns of a node. Each holds the name of what it describes.
class MetadataInfo {
    final String name;

    MetadataInfo(String name) {
        this.name = name;
    }
}

class CatalogInfo extends MetadataInfo {
    CatalogInfo(String name) {
        super(name);
    }
}

class SchemaInfo extends MetadataInfo {
    SchemaInfo(String name) {
        super(name);
    }
}

class ProcedureInfo extends MetadataInfo {
    ProcedureInfo(String name) {
        super(name);
    }
}

class ParameterInfo extends MetadataInfo {
    ParameterInfo(String name) {
        super(name);
    }
}

class IndexInfo extends MetadataInfo {
    IndexInfo(String name) {
        super(name);
    }
}

class PrimaryKeyInfo extends MetadataInfo {
    PrimaryKeyInfo(String name) {
        super(name);
    }
}

class ForeignKeyInfo extends MetadataInfo {
    ForeignKeyInfo(String name) {
        super(name);
    }
}

class SchemaNode extends MetadataInfo {
    SchemaNode(String name) {
        super(name);
    }
}

class MetadataFilter extends MetadataInfo {
    MetadataFilter(String name) {
        super(name);
    }
}

class ColumnSet extends MetadataInfo {
    ColumnSet(String name) {
        super(name);
    }
}

class ColumnSelection extends MetadataInfo {
    ColumnSelection(String name) {
        super(name);
    }
}
