package RenleZo;

import java.io.InputStream;

	/**
	 * Rich template support, which is not available in this edition; every operation throws.
	 */
	/* package */ class UnsupportedRichTemplate implements TemplateLoader {

		/**
		 * Always throws, since rich templates are not supported.
		 *
		 * @throws ServiceException Always.
		 */
		public UnsupportedRichTemplate(String transformName, String uri) throws ServiceException {
			// Because the constructor always throws, no instance is obtained through it.
			throw new ServiceException("rsb:rich_template", "Not supported in this edition.");
		}

		/**
		 * This method always returns null.
		 */
		@Override
		public CompiledTemplate getCompiled() {
			// getCompiled returns null instead of throwing.
			return null;
		}

		/**
		 * @param request The call context.
		 * @throws ServiceException Always.
		 */
		@Override
		public void render(RequestContext request) throws ServiceException {
			// Every throw uses the same code, "rsb:rich_template", so callers can recognise this
			// case by its code.
			throw new ServiceException("rsb:rich_template", "Not supported in this edition.");
		}

		/**
		 * @throws ServiceException Always.
		 */
		public void initialize() throws ServiceException {
			throw new ServiceException("rsb:rich_template", "Not supported in this edition.");
		}

		/**
		 * @throws ServiceException Always.
		 */
		public void compile(InputStream data) throws ServiceException {
			throw new ServiceException("rsb:rich_template", "Not supported in this edition.");
		}
	}
