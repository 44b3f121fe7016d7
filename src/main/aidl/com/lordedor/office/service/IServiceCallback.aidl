package com.lordedor.office.service;

// Called by the office service: the hyperlinks of a page, a HashMap holding a List of
// HyperLinkInfo under "com.lordedor.office.hyperlink.info".
interface IServiceCallback {
	void onHyperLink(in Map result);
}
