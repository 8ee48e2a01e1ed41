package com.fenvevel.download;

parcelable Data;
