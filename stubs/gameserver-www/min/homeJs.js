var home={ready:true};
