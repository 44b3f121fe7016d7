package com.lordedor.office.service.common;

parcelable HyperLinkInfo;
