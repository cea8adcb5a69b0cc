package RenleZo;

// GET {url}/sl/v1/universes/{universeid}: one row per item of its outline.
class UniverseDetailsRequest extends RestRequest {
    UniverseDetailsRequest() {
        // The third argument selects the rows: every item element at any depth.
        super("GET", "{url}/sl/v1/universes/{universeid}", "//item");
    }
}
