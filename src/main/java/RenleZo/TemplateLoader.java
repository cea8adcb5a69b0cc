package RenleZo;

// Loads and renders a template of a script.
interface TemplateLoader {
    CompiledTemplate getCompiled();

    /**
     * Renders into the given request, and any failure surfaces as ServiceException.
     */
    void render(RequestContext request) throws ServiceException;
}
