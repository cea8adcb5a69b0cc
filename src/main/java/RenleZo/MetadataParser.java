package RenleZo;

import java.nio.file.Files;
import java.nio.file.Paths;
import org.w3c.dom.Element;

// Reads a CSDL document ($metadata, OData 2 to 4): entity types with their keys and properties, and entity sets.
class MetadataParser extends DocumentParser {
    /**
     * Results build up across parses until clear or reset replaces the result.
     */
    private MetadataResult result = new MetadataResult();
    String version, format;
    boolean metadataOnly;

    MetadataParser(ServiceConfig config) {
        super(config);
    }

    void setVersion(String version) {
        this.version = version;
    }

    void setFormat(String format) {
        this.format = format;
    }

    void setMetadataOnly(boolean metadataOnly) {
        this.metadataOnly = metadataOnly;
    }

    // Reads the CSDL in a file and answers what it holds.
    MetadataResult setMetadataFile(String file) throws StackException {
        try {
            // The file is read whole as UTF-8, and malformed bytes fail with the message below.
            parse(new ResponseInput(Files.readString(Paths.get(file))));
        } catch (StackException e) {
            throw e;
        } catch (Exception e) {
            throw new StackException("500", "Could not read the metadata file " + file + ": " + StringUtils.getMessage(e), e);
        }
        return result;
    }

    @Override
    public ParseResult parse(ResponseInput input) throws Exception {
        Element root = xml(input.body);
        for (Element type : elements(root, "EntityType")) {
            String name = type.getAttribute("Name");
            for (Element property : elements(type, "Property"))
                result.addProperty(name, property.getAttribute("Name"), property.getAttribute("Type"));
            // A type needs at least one Property, because addProperty creates the key list that
            // keys.get returns here.
            for (Element key : elements(type, "PropertyRef"))
                result.keys.get(name).add(key.getAttribute("Name"));
        }
        for (Element set : elements(root, "EntitySet")) {
            String type = set.getAttribute("EntityType");
            // The namespace is dropped, so Model.Product becomes Product and matches the
            // EntityType names. A later set with the same name replaces the earlier one.
            result.entitySets.put(set.getAttribute("Name"), type.substring(type.lastIndexOf('.') + 1));
        }
        // No rows are returned; the metadata is in result.
        return new ParseResult();
    }

    MetadataResult getResult() {
        return result;
    }

    void clear() {
        result = new MetadataResult();
    }

    void reset() {
        result = new MetadataResult();
    }

    void close() {
    }
}
