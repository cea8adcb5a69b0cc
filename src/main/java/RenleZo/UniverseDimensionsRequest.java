package RenleZo;

// GET {url}/sl/v1/universes/{universeid}/dimensions: one row per operator property of the universe.
class UniverseDimensionsRequest extends RestRequest {
    UniverseDimensionsRequest() {
        // Rows are only the property elements directly under the dimensions root.
        super("GET", "{url}/sl/v1/universes/{universeid}/dimensions", "/dimensions/property");
    }
}
