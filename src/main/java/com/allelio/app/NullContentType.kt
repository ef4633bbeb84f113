package com.allelio.app

// Default content type for lazy list items: every item has none.
internal val NullContentType: (Any?) -> Any? = { null }
